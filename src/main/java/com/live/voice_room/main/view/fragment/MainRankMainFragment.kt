/*
 * Builds a ranking screen with three tabs (day, week and month), each backed by a child
 * MainRankFragment that createFragments creates. A date filter lets each tab choose between two
 * periods. selectedTab and the three filter fields (1 for the current period, 2 for the previous
 * one) are shared by the tab handlers, the popup builder and the option handlers. A tab click
 * restyles the tabs and rewrites the date label from that tab's stored filter. A filter tap builds
 * a new popup that preselects the stored choice. Picking an option stores it, asks the matching
 * child to load that page, copies the option text to the label and dismisses the popup.
 */
package com.live.voice_room.main.view.fragment

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.privador.library.ui.base.HTabFragment
import com.privador.library.widget.shape.widget.HTextView
import com.nanjg.nfgy.R
import app.view.setSafeClickListener
import app.util.DensityUtil
import app.util.FormatUtil

class MainRankMainFragment : HTabFragment() {
    override fun getLayoutId() = R.layout.main_item_rank

    override fun initView(view: View?) {
        // The top padding puts the header under the status bar and toolbar, less 10dp. For
        // example, a 48px status bar plus a 112px toolbar minus 20px (10dp at density 2) gives
        // 140px. The start padding is 10dp.
        requireView().findViewById<LinearLayout>(R.id.headerLL).setPaddingRelative(DensityUtil.dp2px(10f), DensityUtil.getStatusBarHeight(this.attachedContext) + this.attachedContext.resources.getDimension(R.dimen.baseToolbarHeight).toInt() - DensityUtil.dp2px(10f), 0, 0)
        requireView().findViewById<HTextView>(R.id.dayTv).setOnClickListener { onDayClicked(it) }
        requireView().findViewById<HTextView>(R.id.weekTv).setOnClickListener { onWeekClicked(it) }
        requireView().findViewById<HTextView>(R.id.monthTv).setOnClickListener { onMonthClicked(it) }
        requireView().findViewById<LinearLayout>(R.id.filterLL).setSafeClickListener { onFilterClicked(it) }
        // This matches the default selectedTab of 0, so the day tab starts highlighted.
        updateTabStyles(0)
        selectTab(0)
    }

    private fun onDayClicked(v: View) {
        updateTabStyles(0)
        selectTab(0)
        // The popup and option handlers read selectedTab, so it must change here for a later
        // filter pick to act on this tab.
        selectedTab = 0
        // Each tab keeps its own filter, so switching back restores that tab's label; any value
        // other than 1 shows the previous period.
        if(dayFilter == 1) {
            requireView().findViewById<AppCompatTextView>(R.id.dateTv).text = this.getString(R.string.this_day)
        }else {
            requireView().findViewById<AppCompatTextView>(R.id.dateTv).text = this.getString(R.string.yesterday)
        }
    }

    private fun onWeekClicked(v: View) {
        updateTabStyles(1)
        selectTab(1)
        selectedTab = 1
        if(weekFilter == 1) {
            requireView().findViewById<AppCompatTextView>(R.id.dateTv).text = this.getString(R.string.this_week)
        }else {
            requireView().findViewById<AppCompatTextView>(R.id.dateTv).text = this.getString(R.string.last_week)
        }
    }

    private fun onMonthClicked(v: View) {
        updateTabStyles(2)
        selectTab(2)
        selectedTab = 2
        if(monthFilter == 1) {
            requireView().findViewById<AppCompatTextView>(R.id.dateTv).text = this.getString(R.string.this_month)
        }else {
            requireView().findViewById<AppCompatTextView>(R.id.dateTv).text = this.getString(R.string.last_month)
        }
    }

    private fun onFilterClicked(v: View) {
        showDateFilterPopup()
    }

    private fun onFirstOptionClicked(first: HTextView, anchor: View) {
        first.isSelected = true
        // Only the current tab's filter changes. Indices 0, 1 and 2 map to the day, week and month
        // children, and the safe calls do nothing until createFragments has run.
        when (selectedTab) {
            0 -> {
                dayFilter = 1
                dayRankFragment?.loadPage(1)
            }
            1 -> {
                weekFilter = 1
                weekRankFragment?.loadPage(1)
            }
            2 -> {
                monthFilter = 1
                monthRankFragment?.loadPage(1)
            }
        }
        // The option text was set by showDateFilterPopup to the current tab's period string, so
        // the label matches the choice.
        requireView().findViewById<AppCompatTextView>(R.id.dateTv).text = first.text
        // Dismissing fires the listener set in showDateFilterPopup, which turns the arrow back.
        this.popupWindow?.dismiss()
    }

    private fun onSecondOptionClicked(second: HTextView, anchor: View) {
        second.isSelected = true
        when (selectedTab) {
            0 -> {
                dayFilter = 2
                dayRankFragment?.loadPage(2)
            }
            1 -> {
                weekFilter = 2
                weekRankFragment?.loadPage(2)
            }
            2 -> {
                monthFilter = 2
                monthRankFragment?.loadPage(2)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.dateTv).text = second.text
        this.popupWindow?.dismiss()
    }

    private fun onFilterDismissed() {
        // Going from 180 to 360 degrees finishes a full turn, so the arrow looks as it did at 0
        // and the next 0 to 180 turn starts from the same pose.
        rotateView(requireView().findViewById<AppCompatImageView>(R.id.filterDownIv), 180f, 360f)
    }

    private fun rotateView(view: View, from: Float, to: Float) {
        // This animates the view's rotation property by name over 200 ms, starting from the given
        // angle rather than the current one.
        val rotate = ObjectAnimator.ofFloat(view, "rotation", from, to)
        rotate.duration = 200
        rotate.start()
    }

    private fun showDateFilterPopup() {
        // The content view is inflated fresh on each tap, so both options start unselected and
        // only the stored choice below is marked.
        val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_select_date, null, false)
        val first = view.findViewById<HTextView>(R.id.this_date)
        val second = view.findViewById<HTextView>(R.id.last_date)
        // The current tab picks both option labels and which option is preselected from its stored
        // filter.
        when (selectedTab) {
            0 -> {
                if(dayFilter == 1){
                    first.isSelected = true
                }else {
                    second.isSelected = true
                }
                first.text = this.getString(R.string.this_day)
                second.text = this.getString(R.string.yesterday)
            }
            1 -> {
                if(weekFilter == 1){
                    first.isSelected = true
                }else {
                    second.isSelected = true
                }
                first.text = this.getString(R.string.this_week)
                second.text = this.getString(R.string.last_week)
            }
            2 -> {
                if(monthFilter == 1){
                    first.isSelected = true
                }else {
                    second.isSelected = true
                }
                first.text = this.getString(R.string.this_month)
                second.text = this.getString(R.string.last_month)
            }
        }

        first.setSafeClickListener { v -> onFirstOptionClicked(first, v) }
        second.setSafeClickListener { v -> onSecondOptionClicked(second, v) }
        val arrow = requireView().findViewById<AppCompatImageView>(R.id.filterDownIv)
        rotateView(arrow, 0f, 180f)
        // The popup wraps its content and is focusable, so it takes key input while it is shown.
        val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isTouchable = true
            isFocusable = true
        }
        val anchor = requireView().findViewById<LinearLayout>(R.id.filterLL)
        // Offset and align the popup differently for right-to-left layouts
        val xOffsetDp = if (FormatUtil.isRtlLanguage()) 20f else -70f
        // The offset is converted to pixels. At density 3, left-to-right gives -210px and
        // right-to-left gives 60px.
        val xOff = DensityUtil.dp2px(xOffsetDp)
        val gravity = (if (FormatUtil.isRtlLanguage()) Gravity.END else Gravity.START) or Gravity.TOP
        popup.showAsDropDown(anchor, xOff, 0, gravity)
        popup.setOnDismissListener { onFilterDismissed() }
        this.popupWindow = popup
    }

    /**
     * A value of 0 to 2 selects and bolds exactly one tab. Any other value leaves all three tabs
     * normal.
     */
    private fun updateTabStyles(selected: Int) {
        requireView().findViewById<HTextView>(R.id.dayTv).isSelected = selected == 0
        requireView().findViewById<HTextView>(R.id.dayTv).typeface = if (selected == 0) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
        requireView().findViewById<HTextView>(R.id.weekTv).isSelected = selected == 1
        requireView().findViewById<HTextView>(R.id.weekTv).typeface = if (selected == 1) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
        requireView().findViewById<HTextView>(R.id.monthTv).isSelected = selected == 2
        requireView().findViewById<HTextView>(R.id.monthTv).typeface = if (selected == 2) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    override fun initData() {
    }

    override val containerId get() = R.id.frameLayout

    private var dayRankFragment: MainRankFragment? = null
    private var weekRankFragment: MainRankFragment? = null
    private var monthRankFragment: MainRankFragment? = null
    private var pageType: Int = 0


    override fun createFragments(): List<Fragment> {
        // Bundle.getInt returns 0 for a missing key, so the default of 1 applies only when there
        // are no arguments at all.
        pageType = arguments?.getInt("pageType") ?: 1
        // The second argument (1, 2 or 3) marks day, week or month. It is separate from the 1 or 2
        // filter value passed to loadPage.
        dayRankFragment = MainRankFragment.newInstance(pageType,1)
        weekRankFragment = MainRankFragment.newInstance(pageType,2)
        monthRankFragment = MainRankFragment.newInstance(pageType,3)
        val fragments = mutableListOf<Fragment>()
        // The non-null assertions cannot fail, because the fields were assigned just above.
        fragments.add(dayRankFragment!!)
        fragments.add(weekRankFragment!!)
        fragments.add(monthRankFragment!!)
        return fragments
    }

    /**
     * selectedTab indexes day, week and month as 0, 1 and 2. Each filter holds 1 for the current
     * period or 2 for the previous one.
     */
    private var selectedTab = 0
    private var dayFilter = 1
    private var weekFilter = 1
    private var monthFilter = 1
    private var popupWindow: PopupWindow? = null

    companion object {
        /**
         * The pageType stored here is read back in createFragments and passed on to each child.
         */
        fun newInstance(pageType: Int) = MainRankMainFragment().apply {
            arguments = Bundle().apply {
                putInt("pageType", pageType)
            }
        }
    }
}
