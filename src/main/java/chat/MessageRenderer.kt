/*
 * Binds one chat message into a list row. bindMessage sets the time label and shows one avatar
 * with a click handler. It then picks the bubble background from msgType and moves the content
 * view to the end or start of its parent, depending on whether the message is the user's own. Both
 * private click handlers run the same guards: parse a user id from fromUser, reject fast clicks,
 * reject an empty fromUser. One then opens the user's own page and the other opens the other
 * user's page. Each bind rewrites visibility, background, padding and child order, so a reused
 * holder keeps none of these from its previous message.
 */
package chat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.datetime.DateFormatter
import app.image.ImageLoader
import app.link.UserSession
import app.util.ClickGuard
import app.util.DensityUtil
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.nanjg.nfgy.R
import userid.UserIdParser

/**
 * 聊天消息渲染
 * 负责单条消息的渲染逻辑：
 * - 绑定消息数据到 ViewHolder
 * - 时间显示
 * - 气泡样式
 * - 左右对齐
 */
object MessageRenderer {
    
    /**
     * 绑定消息数据
     *
     * @param context 上下文
     * @param holder BaseViewHolder
     * @param msg 消息数据
     */
    fun bindMessage(context: Context, holder: BaseViewHolder, msg: MessageInfo) {
        // 时间
        val timeTv = holder.getView<TextView>(R.id.timeTv)
        timeTv.visibility = if (msg.isShowTime()) View.VISIBLE else View.GONE
        // msgTime is multiplied by 1000, so it is read as seconds and compared in milliseconds
        // with the current clock; for example, 60 becomes 60000.
        timeTv.text = DateFormatter.formatSmartDate(
            msg.msgTime * 1000,
            System.currentTimeMillis()
        )
        // 头像
        val leftImg = holder.getView<ImageView>(R.id.leftImg)
        val rightImg = holder.getView<ImageView>(R.id.rightImg)
        if (msg.isSelf()) {
            leftImg.visibility = View.GONE
            rightImg.visibility = View.VISIBLE
            ImageLoader.loadImage(context, rightImg, msg.timMessage.faceUrl)
            // 右侧：自己的头像
            rightImg.setOnClickListener { onSelfAvatarClick(msg, context, it) }
        } else {
            leftImg.visibility = View.VISIBLE
            rightImg.visibility = View.GONE
            ImageLoader.loadImage(context, leftImg, msg.timMessage.faceUrl)
            // 左侧：对方的头像
            leftImg.setOnClickListener { onOtherAvatarClick(msg, context, it) }
        }
        // 气泡样式
        val msgContentLayout = holder.getView<ViewGroup>(R.id.msgContentView)
        when {
            // Only msgType 0 and 48 get a bubble, and isSelf picks its side. A self message of
            // type 48 gets chat_bubble_myself, while type 5 from anyone falls to the else branch
            // with no background.
            msg.isSelf() && (msg.msgType == 0 || msg.msgType == 48) -> {
                // 自己的消息气泡
                msgContentLayout.setBackgroundResource(R.drawable.chat_bubble_myself)
            }
            !msg.isSelf() && (msg.msgType == 0 || msg.msgType == 48) -> {
                // 对方的消息气泡
                msgContentLayout.setBackgroundResource(R.drawable.chat_other_bg)
            }
            else -> {
                // 其他消息类型：无背景
                msgContentLayout.setBackgroundResource(0)
            }
        }
        // 左右对齐
        val parent = holder.getView<LinearLayout>(R.id.msgContentParent)
        // Own messages get 48dp of start padding and other messages get 48dp of end padding, which
        // keeps the bubble away from the opposite edge.
        if (msg.isSelf()) {
            // 自己的消息：右对齐
            parent.setPaddingRelative(DensityUtil.dp(48f), 0, 0, 0)
            // Removing and re-adding the view moves it to the last child slot, after its siblings,
            // so it sits at the end of the row.
            parent.removeView(msgContentLayout)
            parent.addView(msgContentLayout)
        } else {
            // 对方的消息：左对齐
            parent.setPaddingRelative(0, 0, DensityUtil.dp(48f), 0)
            parent.removeView(msgContentLayout)
            // Index 0 puts the content view before its siblings, so it sits at the start of the
            // row.
            parent.addView(msgContentLayout, 0)
        }
        parent.visibility = View.VISIBLE
    }
    
    /**
     * 点击自己的头像回调
     *
     * @param msg
     * @param context
     * @param view
     */
    private fun onSelfAvatarClick(msg: MessageInfo, context: Context, view: View) {
        // Returns early on a missing id, a fast repeat click or an empty fromUser. The page opens
        // only when the parsed id is the session id.
        var userId = UserIdParser.parseUserId(msg.fromUser)
        if (userId == null || userId.isEmpty()) return
        val uid = userId.toLong()
        if (ClickGuard.isFastClick()) return
        val fromUser = msg.fromUser
        if (fromUser == null || fromUser.isEmpty()) return
        if (uid == UserSession.userId) {
            // 跳转到用户主页
            UserMainActivity.start(context)
        }
    }
    
    /**
     * 点击其他用户的头像回调
     *
     * @param msg
     * @param context
     * @param view
     */
    private fun onOtherAvatarClick(msg: MessageInfo, context: Context, view: View) {
        // Runs the same guards as onSelfAvatarClick, but opens the page with the parsed uid only
        // when it differs from the session id, so a tap on one's own id does nothing here.
        var userId = UserIdParser.parseUserId(msg.fromUser)
        if (userId == null || userId.isEmpty()) return
        val uid = userId.toLong()
        if (ClickGuard.isFastClick()) return
        val fromUser = msg.fromUser
        if (fromUser == null || fromUser.isEmpty()) return
        if (uid != UserSession.userId) {
            UserMainActivity.start(context, uid)
        }
    }
}
