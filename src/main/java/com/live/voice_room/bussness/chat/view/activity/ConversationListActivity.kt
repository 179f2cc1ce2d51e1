/*
 * Shows the conversation list as exactly two rows: the helper and the official conversation from
 * ConversationManager. The activity listens to the manager from initView until onDestroy. Every
 * change callback, and initData once, rebuilds the list from the manager's current two
 * conversations.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.datetime.DateFormatter
import chat2.ConversationManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** The conversation list: the helper and official conversations that ConversationManager keeps, redrawn as they change. */
class ConversationListActivity : HActivity<HMvpPresenter<*>>(), ConversationManager.ConversationListener {

    private val manager = ConversationManager.instance

    /**
     * The unread badge is hidden at zero or less. The dot shows only on the helper row, and only
     * while the manager reports the helper dot as shown. The time is formatted against the clock
     * at bind time.
     */
    private val adapter = object : BaseQuickAdapter<ConversationBean, BaseViewHolder>(R.layout.chat_item_conversation) {
        override fun convert(holder: BaseViewHolder, item: ConversationBean) {
            holder.setText(R.id.tv_conversation_name, item.nickname)
                .setText(R.id.tv_conversation_message, item.lastMessage?.msgInfo)
                .setText(R.id.tv_conversation_time, DateFormatter.formatSmartDate(item.lastDate, System.currentTimeMillis()))
                .setText(R.id.tv_conversation_unread, item.mUnreadTotal.toString())
                .setGone(R.id.tv_conversation_unread, item.mUnreadTotal <= 0)
                .setGone(R.id.v_conversation_dot, item.itemType != ConversationBean.ITEM_HELPER || !manager.isHelperDotShown)
        }
    }

    override fun getLayoutId(): Int = R.layout.chat_activity_conversations

    override fun initView() {
        titleBar.setTitle(getString(R.string.conversations))
        val list = findViewById<RecyclerView>(R.id.rv_conversations)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        manager.addListener(this)
    }

    override fun initData() = onConversationChanged(null)

    override fun onConversationChanged(conversationBean: ConversationBean?) {
        // The argument is unused: both rows are read afresh from the manager, so any change
        // redraws the whole list.
        adapter.setList(listOf(manager.helperConversation, manager.officialConversation))
    }

    override fun onDestroy() {
        // Removing the listener before super.onDestroy stops the manager from calling back into a
        // destroyed screen.
        manager.removeListener(this)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, ConversationListActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
