/*
 * Shows search results on two pages, users and live rooms, with a title strip from
 * SearchResultPagerAdapter tied to the pager. applyKeyword stores the keyword and sends it only to
 * the fragment on the current page. The page callback replays the stored keyword on each page
 * change, so the other page catches up when it is shown. createFragments sets the fields that
 * applyKeyword forwards to.
 */
package com.live.voice_room.main.view.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.ui.base.HTabFragment
import com.nanjg.nfgy.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class SearchResultPagerFragment : HTabFragment() {
    override fun getLayoutId() = R.layout.main_fragment_search_result_pager

    override fun initView(view: View?) {
        // The title order must match createFragments: index 0 is users and index 1 is live rooms.
        val titles = listOf(this.attachedContext.getString(R.string.user), this.attachedContext.getString(R.string.live_room_s))
        val commonNavigator = CommonNavigator(this.attachedContext).apply {
            adapter = SearchResultPagerAdapter(titles, this@SearchResultPagerFragment)
            // Adjust mode shares the navigator width among the titles.
            isAdjustMode = true
        }
        requireView().findViewById<ViewPager2>(R.id.searchViewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // This forwards the stored keyword, not the position, so whichever page is now
                // current gets the latest search.
                applyKeyword(keyword)
            }
        })
        // With only two pages, a limit of 2 keeps both page fragments alive offscreen.
        requireView().findViewById<ViewPager2>(R.id.searchViewPager2).offscreenPageLimit = 2
        bindViewPager(requireView().findViewById<MagicIndicator>(R.id.indicator), commonNavigator, requireView().findViewById<ViewPager2>(R.id.searchViewPager2))
    }

    override fun initData() {
    }

    override fun createFragments(): List<Fragment> {
        userFragment = SearchResultUserFragment()
        roomFragment = SearchResultRoomFragment()
        return listOf(userFragment!!, roomFragment!!)
    }

    private var userFragment: SearchResultUserFragment? = null
    private var roomFragment: SearchResultRoomFragment? = null
    private var keyword: String? = null

    fun applyKeyword(keyword: String?) {
        this.keyword = keyword
        // Page 0 is the user list; any other page goes to the room list.
        if (requireView().findViewById<ViewPager2>(R.id.searchViewPager2).currentItem == 0) {
            userFragment?.setKeyword(keyword)
        } else {
            roomFragment?.setKeyword(keyword)
        }
    }
}
