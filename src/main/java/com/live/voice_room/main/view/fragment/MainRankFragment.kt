/*
 * Shows a ranking page: loadPage fetches one page of MainRank entries for the dataType and
 * pageType given to newInstance, puts the first three entries into fixed podium views and hands
 * the rest to a RecyclerView adapter. initView must run before any load, because it themes the
 * page by pageType and creates rankAdapter, which onVisible and the success callback both use.
 * Podium slots and list rows follow the same rules: mysteryFlag 2 hides the avatar and name and
 * blocks profile navigation. A positive userFollowTag shows a live icon that opens that room.
 * iconColor and textColor are set once in initView and read on every row bind.
 */
package com.live.voice_room.main.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.link.NumberUtils
import app.link.UserSession
import app.util.DensityUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.shape.widget.HTextView
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.data.bean.MainRank
import com.nanjg.nfgy.R
import net.ApiObserver
import net.ApiClient
import java.util.LinkedList

class MainRankFragment : HFragment<HMvpPresenter<*>>() {
    companion object {
        /**
         * Packs both values into the arguments bundle, where initView reads them back under the
         * same keys, so the page type survives fragment recreation.
         */
        fun newInstance(pageType: Int, dataType: Int): MainRankFragment {
            return MainRankFragment().apply {
                arguments = Bundle().apply {
                    putInt("pageType", pageType)
                    putInt("dataType", dataType)
                }
            }
        }
    }

    /**
     * For pageType 1 and 2 this holds a color used to tint the row icon; for 3 and 4 it holds a
     * drawable resource id instead, and convert chooses how to use it by pageType.
     */
    private var iconColor = 0
    private var textColor = 0
    /**
     * Overwritten in initView from the arguments; these starting values only apply before that
     * runs.
     */
    private var pageType = 1
    private var dataType = 1

    override fun onVisible() {
        super.onVisible()

        // Only the entries after the top three reach the adapter, so a response with three or
        // fewer entries leaves it empty and every later visit fetches again; for example, two
        // results fill podium slots 1 and 2, and the next onVisible reloads.
        if (rankAdapter.data.size <= 0) {
            loadPage()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_rank
    }

    override fun initView(view: View?) {
        // With a null arguments bundle the page falls back to type 3 and data type 1.
        pageType = arguments?.getInt("pageType") ?: 3
        dataType = arguments?.getInt("dataType") ?: 1
        // Types 1 and 2 recolor the background and banner and store colors; 3 and 4 keep the
        // layout's look and store icon resource ids; any other value leaves both fields at 0.
        when (pageType) {
            1 -> {
                requireView().findViewById<HTextView>(R.id.rootView)
                    .setBackgroundColor(Color.parseColor("#ACEDDE"))
                requireView().findViewById<ImageView>(R.id.ivRankBg)
                    .setImageResource(R.mipmap.ic_rank_bg_123)
                iconColor = Color.parseColor("#40E8C2")
                textColor = Color.parseColor("#40E8C2")
            }
            2 -> {
                requireView().findViewById<HTextView>(R.id.rootView)
                    .setBackgroundColor(Color.parseColor("#FFE3BB"))
                requireView().findViewById<ImageView>(R.id.ivRankBg)
                    .setImageResource(R.mipmap.ic_rank_bg2_123)
                iconColor = Color.parseColor("#DDB881")
                textColor = Color.parseColor("#DDB881")
            }
            3 -> {
                iconColor = R.mipmap.bd_ic_renqi_small
                textColor = Color.parseColor("#ffff0074")
            }
            4 -> {
                iconColor = R.mipmap.bd_ic_shenhao_small
                textColor = Color.parseColor("#FF6E01")
            }
        }
        // Built here rather than at declaration, so rankAdapter is uninitialized until initView
        // runs; onVisible and loadPage's callback both read it.
        rankAdapter = object : BaseQuickAdapter<MainRank.RankInfo, BaseViewHolder>(R.layout.main_rank_item_rank) {
            override fun convert(holder: BaseViewHolder, item: MainRank.RankInfo) {
                holder.setText(R.id.tv_number, formatDiamond(item.diamondNum))
                holder.getView<TextView>(R.id.tv_number).setTextColor(textColor)
                // For pageType 3 or 4 iconColor is a resource id, so it becomes the image; for 1
                // or 2 the layout's own drawable is tinted with the stored color.
                if (pageType > 2) holder.setImageResource(R.id.iv_sign, iconColor) else holder.getView<ImageView>(R.id.iv_sign).setColorFilter(iconColor)
                // Mystery rows show a placeholder avatar and the hidden-name text and drop the
                // click listener, since a recycled holder may still carry one from an earlier
                // non-mystery item.
                if (item.mysteryFlag == 2) {
                    ImageLoader.loadResource(
                        this@MainRankFragment.context,
                        holder.getView(R.id.hiv_head),
                        R.mipmap.ic_mystery_man_avatar
                    )
                    holder.setText(R.id.tv_name, getString(R.string.str_hide_person))
                    holder.getView<View>(R.id.rootView).setOnClickListener(null)
                } else {
                    ImageLoader.loadImage(
                        this@MainRankFragment.context,
                        holder.getView(R.id.hiv_head),
                        NumberUtils.getImageUrl(item.headimgUrl)
                    )
                    holder.setText(R.id.tv_name, item.nickname)
                    // In this branch the mystery flag is never 2, so the listener's isMystery is
                    // false and only the own-user check can stop navigation.
                    holder.getView<View>(R.id.rootView)
                        .setOnClickListener(UserClickListener(item.userId, item.mysteryFlag == 2))
                }
                holder.setText(R.id.tv_rank, item.rankNum.toString())/**排名*/
                val ivLiveFlowImageView = holder.getView<AppCompatImageView>(R.id.liveTypeIv)
                // Passing a null avatar means list rows never get the 3dp padding that podium
                // avatars get when not live.
                bindLiveIcon(ivLiveFlowImageView, null, item)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = rankAdapter
    }

    /**
     * A positive userFollowTag is treated as a live room id: the icon is shown and tapping it
     * opens that room through onRankItemClick; otherwise the icon is hidden.
     */
    private fun bindLiveIcon(
        ivLiveFlowImageView: ImageView,
        avatarImageView: View?,
        userBean: MainRank.RankInfo
    ) {
        // Set every time, but the icon only receives taps while visible, that is, when
        // userFollowTag is positive.
        ivLiveFlowImageView.setOnClickListener {
            onRankItemClick(userBean, this, it)
        }
        if (userBean.userFollowTag > 0L) {
            ivLiveFlowImageView.visibility = View.VISIBLE
            ImageLoader.loadResourceCrop(
                context,
                ivLiveFlowImageView,
                R.mipmap.icon_liveing
            )
        } else {
            ivLiveFlowImageView.visibility = View.GONE
            // Only podium callers pass an avatar, and it is padded only in the not-live case.
            if (avatarImageView != null) {
                val padding = DensityUtil.dp2px(3f)
                avatarImageView.setPaddingRelative(padding, padding, padding, padding)
            }
        }
    }

    private fun onRankItemClick(item: MainRank.RankInfo, fragment: MainRankFragment, view: View) {
        // Mystery entries do not open a live room from here, even when their icon is visible.
        if (item.mysteryFlag == 2) return
        LiveStartHelperNew.startLive(
            fragment.context,
            LiveStartConfigBuilder().also {
                // The room id is taken straight from userFollowTag, the same value that decided
                // whether the icon is shown.
                it.roomId = item.userFollowTag
            }
        )
    }

    private lateinit var rankAdapter: BaseQuickAdapter<MainRank.RankInfo, BaseViewHolder>

    /**
     * Requests the first page at setup; onVisible asks again only while the list is empty.
     */
    override fun initData() {
        loadPage()
    }

    /**
     * Fetches one page for the current dataType and pageType; callers in this class use the
     * default page 1. autoDisposeFor ties the subscription to this fragment's lifecycle.
     */
    fun loadPage(pageIndex: Int = 1) {
        ApiClient.getService().getRankList(dataType, pageType, pageIndex)
            .`as`(RxTransformers.autoDisposeFor(this))
            .subscribe(object : ApiObserver<MainRank>() {
                // A failed request leaves the current podium and list as they were.
                override fun onError(e: HttpErrorException) {
                }

                override fun onSuccess(t: MainRank?) {
                    // A mutable copy so the top three can be taken off the front before the
                    // remainder goes to the list. Example: 10 results fill podium slots 1, 2 and 3
                    // and leave 7 rows.
                    val temps = LinkedList<MainRank.RankInfo>()

                    // With a null response or null result the podium is left untouched, temps
                    // stays empty, the empty state is shown and the list is cleared.
                    if (t != null && t.result != null) {
                        temps.addAll(t.result!!)

                        /**第一名*/
                        var rankInfo1 = if (temps.size > 0) temps.removeAt(0) else null
                        // Each podium slot either shows its entry or is reset to a placeholder, so
                        // a shorter result overwrites what an earlier load put there.
                        if (rankInfo1 != null) {
                            val isMystery = rankInfo1.mysteryFlag == 2
                            if (isMystery) {
                                ImageLoader.loadResource(
                                    context,
                                    requireView().findViewById(R.id.ivAvatar1),
                                    R.mipmap.ic_mystery_man_avatar
                                )
                                requireView().findViewById<TextView>(R.id.tvName1).text =
                                    getString(R.string.str_hide_person)
                            } else {
                                ImageLoader.loadImage(
                                    context,
                                    requireView().findViewById(R.id.ivAvatar1),
                                    NumberUtils.getImageUrl(rankInfo1.headimgUrl)
                                )
                                requireView().findViewById<TextView>(R.id.tvName1).text =
                                    rankInfo1.nickname
                            }

                            requireView().findViewById<TextView>(R.id.tvNumber1).text =
                                formatDiamond(rankInfo1.diamondNum)
                            /**打开直播*/
                            bindLiveIcon(
                                requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv1),
                                requireView().findViewById<HImageView>(R.id.ivAvatar1),
                                rankInfo1
                            )

                            // Avatar and name both open the profile; UserClickListener itself
                            // ignores mystery entries and the signed-in user.
                            requireView().findViewById<HImageView>(R.id.ivAvatar1)
                                .setOnClickListener(
                                    UserClickListener(rankInfo1.userId, isMystery)
                                )
                            requireView().findViewById<TextView>(R.id.tvName1)
                                .setOnClickListener(
                                    UserClickListener(rankInfo1.userId, isMystery)
                                )
                        } else {
                            // Empty slot: placeholder image, no-person text, blank number, hidden
                            // live icon and the same 3dp avatar padding a non-live entry gets.
                            ImageLoader.loadResource(
                                context,
                                requireView().findViewById(R.id.ivAvatar1),
                                R.mipmap.live_ic_tuhao2
                            )
                            requireView().findViewById<TextView>(R.id.tvName1).text =
                                getString(R.string.no_person)
                            requireView().findViewById<TextView>(R.id.tvNumber1).text = ""
                            requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv1).visibility =
                                View.GONE
                            val padding = DensityUtil.dp2px(3f)
                            requireView().findViewById<HImageView>(R.id.ivAvatar1)
                                .setPaddingRelative(
                                    padding, padding, padding, padding
                                )
                        }

                        /**第二名*/
                        val rankInfo2 = if (temps.size > 0) temps.removeAt(0) else null
                        // Same handling as the first slot, applied to the second-place views.
                        if (rankInfo2 != null) {
                            val isMystery = rankInfo2.mysteryFlag == 2
                            if (isMystery) {
                                ImageLoader.loadResource(
                                    context,
                                    requireView().findViewById(R.id.ivAvatar2),
                                    R.mipmap.ic_mystery_man_avatar
                                )
                                requireView().findViewById<TextView>(R.id.tvName2).text =
                                    getString(R.string.str_hide_person)
                            } else {
                                ImageLoader.loadImage(
                                    context,
                                    requireView().findViewById(R.id.ivAvatar2),
                                    NumberUtils.getImageUrl(rankInfo2.headimgUrl)
                                )
                                requireView().findViewById<TextView>(R.id.tvName2).text =
                                    rankInfo2.nickname
                            }

                            requireView().findViewById<TextView>(R.id.tvNumber2).text =
                                formatDiamond(rankInfo2.diamondNum)

                            bindLiveIcon(
                                requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv2),
                                requireView().findViewById<HImageView>(R.id.ivAvatar2),
                                rankInfo2
                            )

                            requireView().findViewById<HImageView>(R.id.ivAvatar2)
                                .setOnClickListener(
                                    UserClickListener(rankInfo2.userId, isMystery)
                                )
                            requireView().findViewById<TextView>(R.id.tvName2)
                                .setOnClickListener(
                                    UserClickListener(rankInfo2.userId, isMystery)
                                )
                        } else {
                            ImageLoader.loadResource(
                                context,
                                requireView().findViewById(R.id.ivAvatar2),
                                R.mipmap.live_ic_tuhao2
                            )

                            requireView().findViewById<TextView>(R.id.tvName2).text =
                                getString(R.string.no_person)
                            requireView().findViewById<TextView>(R.id.tvNumber2).text = ""
                            requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv2).visibility =
                                View.GONE
                            val padding = DensityUtil.dp2px(3f)
                            requireView().findViewById<HImageView>(R.id.ivAvatar2)
                                .setPaddingRelative(
                                    padding, padding, padding, padding
                                )
                        }
                        /**第三名*/
                        val rankInfo3 = if (temps.size > 0) temps.removeAt(0) else null
                        // Same handling as the first slot, applied to the third-place views.
                        if (rankInfo3 != null) {
                            val isMystery = rankInfo3.mysteryFlag == 2
                            if (isMystery) {
                                ImageLoader.loadResource(
                                    context,
                                    requireView().findViewById(R.id.ivAvatar3),
                                    R.mipmap.ic_mystery_man_avatar
                                )
                                requireView().findViewById<TextView>(R.id.tvName3).text =
                                    getString(R.string.str_hide_person)
                            } else {
                                ImageLoader.loadImage(
                                    context,
                                    requireView().findViewById(R.id.ivAvatar3),
                                    NumberUtils.getImageUrl(rankInfo3.headimgUrl)
                                )
                                requireView().findViewById<TextView>(R.id.tvName3).text =
                                    rankInfo3.nickname
                            }

                            requireView().findViewById<TextView>(R.id.tvNumber3).text =
                                formatDiamond(rankInfo3.diamondNum)
                            bindLiveIcon(
                                requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv3),
                                requireView().findViewById<HImageView>(R.id.ivAvatar3),
                                rankInfo3
                            )

                            requireView().findViewById<HImageView>(R.id.ivAvatar3)
                                .setOnClickListener(
                                    UserClickListener(rankInfo3.userId, isMystery)
                                )
                            requireView().findViewById<TextView>(R.id.tvName3)
                                .setOnClickListener(
                                    UserClickListener(rankInfo3.userId, isMystery)
                                )
                        } else {
                            ImageLoader.loadResource(
                                context,
                                requireView().findViewById(R.id.ivAvatar3),
                                R.mipmap.live_ic_tuhao2
                            )

                            requireView().findViewById<TextView>(R.id.tvName3).text =
                                getString(R.string.no_person)
                            requireView().findViewById<TextView>(R.id.tvNumber3).text = ""
                            requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv3).visibility =
                                View.GONE
                            val padding = DensityUtil.dp2px(3f)
                            requireView().findViewById<HImageView>(R.id.ivAvatar3)
                                .setPaddingRelative(
                                    padding, padding, padding, padding
                                )
                        }
                    }

                    // Emptiness is judged after the podium removals, so a result of one to three
                    // entries shows the empty state beneath a filled podium.
                    showEmptyView(temps.size == 0)

                    // Replaces the list rather than appending, so each load shows only the current
                    // response.
                    rankAdapter.setList(temps)
                }
            })
    }

    /**
     * An empty result switches the state view to STATE_EMPTY; a non-empty one hides the view
     * through its visibility instead of changing its state.
     */
    fun showEmptyView(empty: Boolean) {
        if (empty) {
            requireView().findViewById<ViewState>(R.id.vs_state).setState(ViewState.STATE_EMPTY)
        } else {
            requireView().findViewById<ViewState>(R.id.vs_state).visibility =
                View.GONE
        }
    }

    /**
     * Turns the count into decimal text and leaves display formatting to NumberUtils.formatNumber;
     * list rows and podium slots both use it.
     */
    fun formatDiamond(diamond: Long): String {
        return NumberUtils.formatNumber(diamond.toString())
    }

    /**
     * Declared inner so it can reach the fragment's context when starting the profile screen.
     */
    inner class UserClickListener(private val userId: Long, private val isMystery: Boolean) : View.OnClickListener {
        override fun onClick(view: View) {
            // A tap on the signed-in user's own entry or on a mystery entry does nothing.
            if (userId != UserSession.userId && !isMystery) {
                UserMainActivity.start(context, userId)
            }
        }

    }

}
