/*
 * Shows one rank list of the current room in a RecyclerView. initView attaches a linear list to
 * the adapter. initData reads rankType and rankTypeVp from the arguments and asks LiveApi for that
 * list for LiveRoomManager's current room id. The answer then fills the adapter and toggles the
 * empty label. Arguments must be set before the fragment starts, because requireArguments throws
 * without them; a missing key reads as 0.
 */
package com.live.voice_room.bussness.live.features.rank

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.BaseView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRankItem
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import net.ApiObserver

/** One page of the room's rank panel: the list for "rankType" (1 day, 2 week, 3 month, 4 scene). */
class LiveRankFragment : HFragment<HMvpPresenter<BaseView>>() {

    /**
     * The place shown is the row's adapter position plus one, so the server's order is taken as
     * the ranking and the first item shows 1.
     */
    val adapter = object : BaseQuickAdapter<LiveRankItem, BaseViewHolder>(R.layout.item_live_rank) {
        override fun convert(holder: BaseViewHolder, item: LiveRankItem) {
            holder.setText(R.id.tv_rank_no, (holder.bindingAdapterPosition + 1).toString())
            holder.setText(R.id.tv_rank_name, item.nickname)
            holder.setText(R.id.tv_rank_score, item.score.toString())
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_live_rank

    override fun initView(root: View?) {
        // The !! throws if the base class passes no root view.
        val list = root!!.findViewById<RecyclerView>(R.id.rv_rank)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    override fun initData() {
        val args = requireArguments()
        LiveApi.getInstance()
            .getLiveRankList(LiveRoomManager.getInstance().roomId, args.getInt("rankType"), args.getInt("rankTypeVp"))
            .`as`(RxTransformers.autoDisposeFor<List<LiveRankItem>>(this))
            .subscribe(object : ApiObserver<List<LiveRankItem>>() {
                // A null or empty answer clears the list and shows the empty label. view is null
                // once the fragment's view is gone, and then the label update is skipped.
                override fun onSuccess(list: List<LiveRankItem>?) {
                    adapter.setList(list)
                    view?.findViewById<TextView>(R.id.tv_rank_empty)?.visibility =
                        if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
                }

                // On error the list shown before stays, and only the empty label is made visible.
                override fun onError(e: HttpErrorException) {
                    view?.findViewById<TextView>(R.id.tv_rank_empty)?.visibility = View.VISIBLE
                }
            })
    }
}
