/*
 * Builds a two-tab rank pager: a MagicIndicator navigator with one colour-transition title per
 * entry in titles, and a ViewPager2 whose pages come from createFragments, charm type 1 then
 * wealth type 2. bindViewPager, inherited from HTabFragment, joins the indicator, the navigator
 * and the pager. The order of titles must match the order of createFragments, since title i labels
 * page i.
 */
package com.live.voice_room.main.view.fragment

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HTabFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/** Main tab 2: the main rank types, 1 (charm) and 2 (wealth), one MainRankMainFragment page each. */
class MainRankPagerFragment : HTabFragment() {
    override fun getLayoutId() = R.layout.main_fragment_rank_pager

    override fun initView(view: View?) {
        // Index 0 labels the type-1 page and index 1 the type-2 page; getCount reads this list, so
        // a new page needs a title here too.
        val titles = listOf(getString(R.string.charm_value), getString(R.string.rich_value))
        // The root parameter is not used; requireView throws if the fragment's view does not exist
        // yet.
        val pager = requireView().findViewById<ViewPager2>(R.id.rankViewPager2)
        val navigator = CommonNavigator(attachedContext)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView = ColorTransitionPagerTitleView(context).apply {
                text = titles[index]
                normalColor = ContextCompat.getColor(context, R.color.color_text_black_trans_60)
                selectedColor = ContextCompat.getColor(context, R.color.color_main_1)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                setOnClickListener { pager.currentItem = index }
            }

            override fun getIndicator(context: Context): IPagerIndicator =
                LinePagerIndicator(context).apply { setColors(ContextCompat.getColor(context, R.color.color_main_1)) }
        }
        // Adjust mode spreads the titles evenly across the indicator's width instead of letting
        // them scroll.
        navigator.isAdjustMode = true
        bindViewPager(requireView().findViewById<MagicIndicator>(R.id.indicator), navigator, pager)
    }

    override fun initData() {
    }

    /**
     * Builds new pages on each call; the numbers are the rank types passed to
     * MainRankMainFragment.newInstance, in title order.
     */
    override fun createFragments(): List<Fragment> = listOf(MainRankMainFragment.newInstance(1), MainRankMainFragment.newInstance(2))
}
