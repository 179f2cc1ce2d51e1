/*
 * Room results: fetches matches from the searchRoom endpoint and shows each room's name, id and
 * cover; a tap enters the room.
 */
package com.live.voice_room.main.view.fragment

import app.image.ImageLoader
import app.link.NumberUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.nanjg.nfgy.R
import net.ApiClient

/** Live rooms whose name or id matches the keyword. */
class SearchResultRoomFragment : SearchResultListFragment<LiveRoomInfo>() {

    override fun search(keyword: String) = ApiClient.getService().searchRoom(keyword)

    override fun bindItem(holder: BaseViewHolder, item: LiveRoomInfo) {
        holder.setText(R.id.tv_name, item.roomName)
        // The id is inserted as text into search_id_format, the same string the user page uses.
        holder.setText(R.id.tv_id, getString(R.string.search_id_format, item.roomId.toString()))
        ImageLoader.loadImage(context, holder.getView(R.id.iv_head), NumberUtils.getImageUrl(item.roomCover))
    }

    /**
     * Only roomId is set on the builder before startLive enters the room.
     */
    override fun open(item: LiveRoomInfo) = LiveStartHelperNew.startLive(context, LiveStartConfigBuilder().also { it.roomId = item.roomId })
}
