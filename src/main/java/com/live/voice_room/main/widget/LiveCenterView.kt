/*
 * Shows the open live rooms in a refreshable list and starts a room when a row is tapped. refresh
 * fetches the room list, fills the adapter, then reports back through page: the refresh ends, the
 * empty view is shown or hidden, and the loading dialog is dismissed. On success it also passes
 * the row count to the context when that context is a LiveCenterPageView. Whoever shows the view
 * must set page, or these reports are skipped.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import app.image.ImageLoader
import app.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.nanjg.nfgy.R
import com.privador.library.util.http.HttpErrorException
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import live.center.LiveCenterPageView
import live.view.ListPageView
import net.ApiObserver

/** The live centre: the open rooms, refreshed by a pull; a tap enters the room. */
class LiveCenterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The list page that shows this view (title, refresh state, empty view). */
    var page: ListPageView? = null

    val adapter = object : BaseQuickAdapter<LiveRoomInfo, BaseViewHolder>(R.layout.item_live_center_room) {
        override fun convert(holder: BaseViewHolder, item: LiveRoomInfo) {
            // The cover is loaded as it comes, unlike the search rows, which first pass it through
            // NumberUtils.getImageUrl.
            ImageLoader.loadImage(context, holder.getView<ImageView>(R.id.iv_room_cover), item.roomCover)
            holder.setText(R.id.tv_room_title, item.roomName)
            // A room without liveUserInfo gets an empty anchor name, so a reused row does not keep
            // the previous room's name.
            holder.setText(R.id.tv_room_anchor, item.liveUserInfo?.nickname ?: "")
            holder.setText(R.id.tv_room_count, context.getString(R.string.live_online_count, item.onlineNum))
        }
    }

    init {
        orientation = VERTICAL
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_live_center, this, true)
        adapter.setOnItemClickListener { _, _, position ->
            val builder = LiveStartConfigBuilder()
            builder.roomId = adapter.getItem(position).roomId
            LiveStartHelperNew.startLive(context, builder)
        }
        findViewById<HRefreshRecyclerLayout>(R.id.refresh_live_center).recyclerView.adapter = adapter
    }

    fun refresh() {
        LiveApi.getInstance().getLiveRoomList().subscribe(object : ApiObserver<List<LiveRoomInfo>>() {
            override fun onSuccess(list: List<LiveRoomInfo>?) {
                adapter.setList(list)
                // done runs on success and on error, so the refresh indicator stops in both cases.
                done()
                (context as? LiveCenterPageView)?.showTabCount(adapter.data.size)
            }

            override fun onError(e: HttpErrorException) {
                ToastUtil.show(e.message)
                done()
            }
        })
    }

    private fun done() {
        page?.getRefreshView()?.finishRefresh()
        page?.showEmptyView(adapter.data.isEmpty())
        page?.onDismissDialog()
    }
}
