/*
 * Forwards ViewPager2 page events to a MagicIndicator, and optionally to one extra callback, so
 * the indicator follows swipes and selections.
 */
package picture.select

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

object MagicIndicatorBinder {
    /**
     * Each call registers a new listener, so binding the same pager twice delivers every event to
     * the indicator twice.
     */
    fun bindIndicator(
        magicIndicator: MagicIndicator,
        viewPager: ViewPager2,
        pageChangeCallback: ViewPager2.OnPageChangeCallback? = null,
    ) {
        viewPager.registerOnPageChangeCallback(
            IndicatorPageChangeListener(
                magicIndicator,
                pageChangeCallback
            )
        )
    }

    /**
     * In each override the indicator is notified before the optional callback, and a null callback
     * is skipped.
     */
    class IndicatorPageChangeListener(
        private val indicator: MagicIndicator,
        private val callback: ViewPager2.OnPageChangeCallback?
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            indicator.onPageScrollStateChanged(state)
            callback?.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            callback?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            indicator.onPageSelected(position)
            callback?.onPageSelected(position)
        }
    }
}
