/*
 * Supplies the indicator's navigator with one color-fading title per entry of titles and a line
 * indicator under the selected one. Tapping a title looks up viewPagerRank through the host
 * fragment's findViewCached and sets its current page to the title's index. Titles and pager pages
 * are therefore matched only by position.
 */
package com.live.voice_room.bussness.live.features.rank

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.nanjg.nfgy.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/** The rank panel's tab titles; a tap turns the pager to that page. */
class RankTitleAdapter(private val titles: MutableList<String>, private val host: LiveRankVpFragment) :
    CommonNavigatorAdapter() {

    override fun getCount(): Int = titles.size

    /**
     * Each title is 14sp and fades between the normal and selected colors as the pager moves.
     */
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.normalColor = ContextCompat.getColor(context, R.color.live_tab_normal)
        titleView.selectedColor = ContextCompat.getColor(context, R.color.live_text)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleView.text = titles[index]
        // The safe cast makes the tap do nothing when the cached view is missing or is not a
        // ViewPager2.
        titleView.setOnClickListener {
            (host.findViewCached(R.id.viewPagerRank) as? ViewPager2)?.currentItem = index
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // A single color is used for the line at every position.
        indicator.setColors(ContextCompat.getColor(context, R.color.live_accent))
        return indicator
    }
}
