/*
 * Builds the banner view for one gift notice. It fills the sender and receiver text and a quantity
 * line, picks a background from the total diamond value, and attaches the banner to rootView below
 * the status bar. It then starts an 8-second horizontal slide on the inner layout. The animation,
 * the inner layout, the root view and this factory are handed to GiftAnimationListener, so
 * whatever follows the slide is left to that listener.
 */
package app.gift

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.image.ImageLoader
import app.item.BaseItemFactory
import app.util.DensityUtil
import app.util.FormatUtil
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.nanjg.nfgy.R

/**
 *中间动画通知
 */

class GiftBroadcastItem : BaseItemFactory<Any>() {
    override fun createView(context: Context, rootView: ViewGroup, t: Any): View {
        // Any argument other than a GiftNotice throws ClassCastException here.
        val data = t as GiftNotice
        val root = View.inflate(context, R.layout.item_live_broadcast_new, null)
        val flMain = root.findViewById<LinearLayout>(R.id.fl_main)
        // The str_hide_person text is written into the notice object itself, so it stays on that
        // object after this view is built.
        if(data.isMysteryMan){
            data.giveNickname = context.getString(R.string.str_hide_person)
        }
        val receiveName =  if(data?.wholeWheatMark == 1)
            context.getString(R.string.linker_all) else data?.receiveNickname
        root.findViewById<TextView>(R.id.tv_broadcast1)
            .setText(context.getString(R.string.notify_gift_format, data?.giveNickname, receiveName))

        // Example: baseNum 5 and batterTotalQuantity 3 give "x5 x3". Counts of 1 are left out, so
        // 1 and 1 give an empty line.
        root.findViewById<TextView>(R.id.tv_broadcast2).setText((if (data?.baseNum!! > 1) "x" + data?.baseNum else "") +
                (if (data?.batterTotalQuantity!! > 1) " x" + data?.batterTotalQuantity else ""))
        flMain.setOnClickListener {
            // 点击跳转到收礼者所在的房间
            val roomId = LiveRoomManager.getInstance().roomId
            val receiveRoomId = data.receiveRoomId
            // The jump happens only when the receiver's room differs from the current room and is
            // not 0.
            if (roomId != receiveRoomId && receiveRoomId != 0L) {
                LiveStartHelperNew.startLive(context, LiveStartConfigBuilder().apply {
                    setRoomId(data.receiveRoomId)
                })
            }
        }
        ImageLoader.loadAuto(context,root.findViewById<ImageView>(R.id.iv_gift),data.iconUrl)
        val height: Int = DensityUtil.dp2px(76f)
        val statusBarHeight: Int = DensityUtil.getStatusBarHeight(context)
        var background = R.drawable.broadcast_bg0
        // Totals up to 96 keep broadcast_bg0, and 97–500, 501–999, 1000–5000 and above 5000 pick
        // bg1 through bg4, so a total of 600 gives broadcast_bg2.
        when {
            data?.diamondNumTotal!! > 96 && data?.diamondNumTotal!! <= 500 -> {
                background = R.mipmap.broadcast_bg1
            }
            data?.diamondNumTotal!! > 500 && data?.diamondNumTotal!! <= 999 -> {
                background = R.drawable.broadcast_bg2
            }
            data?.diamondNumTotal!! > 999 && data?.diamondNumTotal!! <= 5000 -> {
                background = R.drawable.broadcast_bg3
            }
            data?.diamondNumTotal!! > 5000 -> {
                background = R.drawable.broadcast_bg4
            }
        }
        flMain.setBackgroundResource(background)
        val rootParam = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rootParam.gravity = Gravity.CENTER_HORIZONTAL
        // The banner sits 76dp plus the status bar height from the top of rootView, centered
        // horizontally.
        rootParam.topMargin = height + statusBarHeight
        rootView.addView(root, rootParam)
        // In left-to-right layouts the slide starts one parent width to the right, off the right
        // edge, and ends one own width to the left. isRTL flips both signs, and the vertical
        // offset stays 0.
        val isRTL = FormatUtil.isRtlLanguage()
        // 从屏幕一侧横向移入，RTL 语言时方向相反
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,1f * (if(isRTL) -1 else 1),
            Animation.RELATIVE_TO_SELF,
                     -1f * if(isRTL) -1 else 1,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f)

        translateAnimation.duration = 8000
        val giftAnimationListener =
            GiftAnimationListener(translateAnimation, flMain, rootView, this)
        translateAnimation.setAnimationListener(giftAnimationListener)
        // The slide runs on the inner layout, while the returned root is already attached to
        // rootView.
        flMain.startAnimation(translateAnimation)

        return root
    }
}
