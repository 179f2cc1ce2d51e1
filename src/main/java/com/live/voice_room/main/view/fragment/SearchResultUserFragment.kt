/*
 * User results: fetches matches from searchUser and shows each user's nickname, number id and
 * avatar; a tap opens that user's page.
 */
package com.live.voice_room.main.view.fragment

import app.image.ImageLoader
import app.link.NumberUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.nanjg.nfgy.R
import net.ApiClient

/** Users whose nickname or id matches the keyword. */
class SearchResultUserFragment : SearchResultListFragment<UserInfo>() {

    override fun search(keyword: String) = ApiClient.getService().searchUser(keyword)

    override fun bindItem(holder: BaseViewHolder, item: UserInfo) {
        holder.setText(R.id.tv_name, item.nickname)
        // The row shows numId, while open passes item.id to UserMainActivity.
        holder.setText(R.id.tv_id, getString(R.string.search_id_format, item.numId.toString()))
        ImageLoader.loadImage(context, holder.getView(R.id.iv_head), NumberUtils.getImageUrl(item.headimgUrl))
    }

    override fun open(item: UserInfo) = UserMainActivity.start(context, item.id)
}
