/*
 * Shows the first page of a user's fans, ranked by contribution. start passes the user id as an
 * intent extra. initView attaches the list to a RankAdapter, and initData requests the page and
 * fills that adapter. RankAdapter is public so GiftRankDialog can reuse it for its own rows.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.link.NumberUtils
import app.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import net.ApiObserver

/** A user's fans, highest contribution first. */
class FansRankListActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Created with the activity and attached to the list in initView, so a reply can fill it
     * whenever it arrives.
     */
    private val adapter = RankAdapter()

    override fun getLayoutId(): Int = R.layout.user_activity_fans_rank

    override fun initView() {
        titleBar.setTitle(getString(R.string.fans_rank))
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun initData() {
        // Only pageIndex 1 with PAGE_SIZE (50) rows is requested, and no later pages are loaded. A
        // missing user id extra becomes 0.
        UserApi.instance.getFansRankList(intent.getLongExtra(KEY_USER_ID, 0), 0, 1, PAGE_SIZE)
            .`as`(RxTransformers.autoDisposeFor<FansRankListResult>(this))
            .subscribe(object : ApiObserver<FansRankListResult?>() {
                override fun onSuccess(result: FansRankListResult?) {
                    // A null reply passes null, and the check below then reads whatever data the
                    // adapter holds after the replace.
                    adapter.setList(result?.result)
                    // Checked after setList, so the empty label matches the rows now shown. On
                    // error it keeps its layout default.
                    findViewById<View>(R.id.tv_empty).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onError(e: HttpErrorException) {
                    ToastUtil.show(e.message)
                }
            })
    }

    /** Rows of rank, avatar (the mystery avatar for mystery fans), name and amount. */
    class RankAdapter : BaseQuickAdapter<FansRankListResult.Item, BaseViewHolder>(R.layout.user_item_rank) {
        override fun convert(holder: BaseViewHolder, item: FansRankListResult.Item) {
            // Only flag value 2 hides the fan. Any other value shows the real name and avatar.
            val mystery = item.mysteryFlag == 2
            // The rank comes from the row position, not the bean, so position 0 shows "1". It
            // relies on the server's highest-first order.
            holder.setText(R.id.tv_rank, (holder.absoluteAdapterPosition + 1).toString())
            holder.setText(R.id.tv_name, if (mystery) context.getString(R.string.mystery_man) else item.nickname)
            holder.setText(R.id.tv_count, NumberUtils.formatNumber(item.contribution))
            val head = holder.getView<ImageView>(R.id.iv_head)
            // Mystery fans never load headImg. Other fans' avatars go through getImageUrl before
            // loading.
            if (mystery) head.setImageResource(R.mipmap.ic_mystery_man_avatar)
            else ImageLoader.loadImage(context, head, NumberUtils.getImageUrl(item.headImg))
        }
    }

    companion object {
        private const val KEY_USER_ID = "userId"
        private const val PAGE_SIZE = 50

        @JvmStatic
        fun start(context: Context, userId: Long) {
            // The extra key matches the one initData reads back.
            context.startActivity(Intent(context, FansRankListActivity::class.java).putExtra(KEY_USER_ID, userId))
        }
    }
}
