/*
 * Opens the chat with one user. start packs the user id and nickname into the intent, initView
 * sets the title and wires the list, and initData fetches the history once from ChatApi. On
 * success ApiObserver's onSuccess replaces the adapter's list, and onError shows the error message
 * as a toast.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ToastUtil
import chat.MessageRenderer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import net.ApiObserver

/** The chat with one user (extras "userId", "nickName"): the conversation's messages, one row each. */
class ChatNewActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * MessageRenderer binds each row first; msgText is set from extra afterwards, so the row ends
     * up showing extra whatever the renderer wrote there.
     */
    private val adapter = object : BaseQuickAdapter<MessageInfo, BaseViewHolder>(R.layout.chat_item_message) {
        override fun convert(holder: BaseViewHolder, item: MessageInfo) {
            MessageRenderer.bindMessage(context, holder, item)
            holder.setText(R.id.msgText, item.extra)
        }
    }

    override fun getLayoutId(): Int = R.layout.chat_activity_new

    override fun initView() {
        titleBar.setTitle(intent.getStringExtra("nickName"))
        val list = findViewById<RecyclerView>(R.id.rv_chat)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun initData() {
        // A missing userId extra becomes an empty string, so the request still goes out, with an
        // empty query.
        ChatApi.getInstance().getMessages(intent.getStringExtra("userId") ?: "")
            .`as`(RxTransformers.autoDisposeFor<List<MessageInfo>>(this))
            .subscribe(object : ApiObserver<List<MessageInfo>?>() {
                override fun onSuccess(messages: List<MessageInfo>?) {
                    adapter.setList(messages)
                }

                override fun onError(e: HttpErrorException) {
                    ToastUtil.show(e.message)
                }
            })
    }

    companion object {
        @JvmStatic
        fun start(context: Context, userId: String, nickName: String) {
            val intent = Intent(context, ChatNewActivity::class.java).putExtra("userId", userId).putExtra("nickName", nickName)
            // A non-activity context, such as the application, needs a new task to start an
            // activity, or startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
