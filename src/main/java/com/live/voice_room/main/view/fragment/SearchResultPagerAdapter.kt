/*
 * Supplies the tab strip for the search result pager: one title per entry in titles, colored
 * between a normal and a selected color, over a rounded line indicator of fixed size. Tapping a
 * title sets the fragment's ViewPager2 to that title's index.
 */
package com.live.voice_room.main.view.fragment

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.nanjg.nfgy.R
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import app.util.DensityUtil

internal class SearchResultPagerAdapter(
    private val titles: List<String>,
    private val fragment: SearchResultPagerFragment,
) : CommonNavigatorAdapter() {
    override fun getCount() = titles.size

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            mode = LinePagerIndicator.MODE_EXACTLY
            // The line is 4dp high and its radius is half the height, so its ends are fully round.
            // At density 2 this gives 8px and 4px. MODE_EXACTLY keeps it 16dp wide whatever the
            // title width.
            val hPx = UIUtil.dip2px(context, 4.0).toFloat()
            lineHeight = hPx
            lineWidth = DensityUtil.dp2px(16F).toFloat()
            roundRadius = hPx / 2
            setColors(ContextCompat.getColor(context, R.color.color_main_1))
        }
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return ColorTransitionPagerTitleView(context).apply {
            // For an index past the list, the title shows empty text and no exception is thrown.
            text = titles.getOrNull(index).orEmpty()
            normalColor = ContextCompat.getColor(context, R.color.color_text_black_trans_60)
            selectedColor = ContextCompat.getColor(context, R.color.color_main_1)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            setOnClickListener {
                // The pager is looked up on each click. Changing its page triggers the fragment's
                // page callback, which forwards the stored keyword.
                fragment.requireView().findViewById<ViewPager2>(R.id.searchViewPager2).currentItem = index
            }
        }
    }
}
