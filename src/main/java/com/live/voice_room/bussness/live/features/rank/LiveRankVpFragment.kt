/*
 * Shows the room's rank pages as swipeable tabs, with a tab strip above a ViewPager2. initView
 * reads the "rankTypeVp" argument; when it is 1, the header image changes. Whether the live room
 * is video decides both the tab titles and the page types. Video rooms get scene, day and week
 * tabs with page types 4, 1 and 2. Other rooms get day, week and month tabs with types 1, 2 and 3.
 * Views are looked up through a per-id cache, which is emptied when the view is destroyed.
 */
package com.live.voice_room.bussness.live.features.rank

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.ui.base.HTabFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.nanjg.nfgy.R
import picture.select.MagicIndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import adapter.FragmentAdapter

class LiveRankVpFragment : HTabFragment() {
    lateinit var fragments: List<Fragment>

    @JvmField
    var rankType = 0

    private val cachedViews = mutableMapOf<Int, View>()

    override fun clearCache() {
        cachedViews.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_rank_main
    }

    override fun initView(v: View?) {
        rankType = arguments?.getInt("rankTypeVp", 0) ?: 0
        if (rankType == 1) {
            (findViewCached(R.id.ivRankTitle) as AppCompatImageView).setImageResource(R.mipmap.ic_rank_popularity)
        }
        val titles: MutableList<String> = ArrayList()
        // The order of these titles must match the page order in createFragments, or tabs will be
        // labelled with the wrong rank.
        if (LiveRoomManager.getInstance().isVideoLive) {
            titles.addAll(listOf(attachedContext.getString(R.string.scene_rank), attachedContext.getString(R.string.day_rank), attachedContext.getString(R.string.week_rank)))
        } else {
            titles.addAll(listOf(attachedContext.getString(R.string.day_rank), attachedContext.getString(R.string.week_rank), attachedContext.getString(R.string.month_rank)))
        }
        val commonNavigator = CommonNavigator(context)
        val adapter = RankTitleAdapter(titles, this)
        commonNavigator.setAdapter(adapter)
        commonNavigator.isAdjustMode = true
        this.fragments = this.createFragments()
        (findViewCached(R.id.viewPagerRank) as ViewPager2).setAdapter(
            FragmentAdapter(
                this.fragments,
                this
            )
        )
        (findViewCached(R.id.magicIndicator) as MagicIndicator).navigator = commonNavigator
        (findViewCached(R.id.viewPagerRank) as ViewPager2).setOffscreenPageLimit(3)
        MagicIndicatorBinder.bindIndicator(
            findViewCached(R.id.magicIndicator) as MagicIndicator,
            findViewCached(R.id.viewPagerRank) as ViewPager2
        )
    }

    override fun initData() {}

    override fun createFragments(): List<Fragment> {
        return if (LiveRoomManager.getInstance().isVideoLive) {
            listOf(createRankPage(4), createRankPage(1), createRankPage(2))
        } else {
            listOf(createRankPage(1), createRankPage(2), createRankPage(3))
        }
    }

    fun findViewCached(id: Int): View? {
        // If the root view or the id is missing, the non-local return gives null without storing
        // anything, so a later call tries the lookup again.
        return cachedViews.getOrPut(id) { view?.findViewById<View?>(id) ?: return null }
    }

    fun createRankPage(type: Int): Fragment {
        val rankFragment = LiveRankFragment()
        val bundle = Bundle()
        // Each page gets its own rank type (1–4) plus the outer rankTypeVp. For example, in a
        // video room with rankTypeVp 1, the first page gets rankType 4 and rankTypeVp 1.
        bundle.putInt("rankType", type)
        bundle.putInt("rankTypeVp", rankType)
        rankFragment.arguments = bundle
        return rankFragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped here; the next
        // initView then finds the new views.
        clearCache()
    }
}
