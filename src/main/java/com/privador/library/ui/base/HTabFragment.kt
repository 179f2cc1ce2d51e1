/*
 * Hosts a set of child fragments as tabs and shows one at a time, either in a container view
 * through the child fragment manager or as pages of a ViewPager2. A subclass supplies the pages
 * through createFragments and may override containerId to use the container mode. onCreateView and
 * onViewCreated both set fm and fragmentList before the base class runs, so these fields are ready
 * when HFragment's own setup code runs. After that, bindRadioGroup links a radio group to
 * selectTab, or bindViewPager links a pager to an indicator.
 */
package com.privador.library.ui.base

import adapter.FragmentAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import app.lifecycle.BaseView
import com.privador.library.ui.base.mvp.HMvpPresenter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import picture.select.MagicIndicatorBinder

abstract class HTabFragment : HFragment<HMvpPresenter<BaseView>>() {

    /**
     * Tab order here matches radio button order in bindRadioGroup and page order in bindViewPager.
     */
    lateinit var fragmentList: List<Fragment>
    lateinit var fm: FragmentManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tabs that selectTab added stay in the child manager while the view is made again, so
        // they are kept; pager pages are made anew with each view.
        if (containerId == 0 || !::fragmentList.isInitialized) fragmentList = createFragments()
        fm = childFragmentManager
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Zero means pager mode: the list is rebuilt each time, and selectTab cannot be used because
     * it needs a real container.
     */
    open val containerId: Int
        get() = 0

    abstract fun createFragments(): List<Fragment>

    /**
     * Uses one transaction per fragment and commits it only for added fragments; a transaction
     * that is started but not committed does nothing.
     */
    private fun hideAllFragments() {
        for (fragment in fragmentList) {
            val transaction = fm.beginTransaction()
            if (fragment.isAdded) {
                transaction.hide(fragment)
                transaction.commit()
            }
        }
    }

    /**
     * Shows the fragment at position and hides every other fragment that has been added. For three
     * tabs where tab 0 is added and tab 1 is not, selectTab(1) first commits a hide of tab 0. It
     * then calls hideAllFragments, adds tab 1 to containerId, and stops, so tab 2 is hidden only
     * by hideAllFragments.
     */
    open fun selectTab(position: Int) {
        for ((curPosition, fragment) in fragmentList.withIndex()) {
            val transaction = fm.beginTransaction()
            val fragmentAdded = fragment.isAdded
            if (position == curPosition) {
                if (fragmentAdded) {
                    transaction.show(fragment)
                } else {
                    hideAllFragments()
                    transaction.add(containerId, fragment)
                    transaction.commit()
                    break
                }
            } else {
                if (fragmentAdded) {
                    transaction.hide(fragment)
                }
            }
            transaction.commit()
        }
    }

    fun bindRadioGroup(radioGroup: RadioGroup) {
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val checkedView = group.findViewById<View>(checkedId)
            // The tab index is the checked view's position among the group's children, so the
            // radio buttons must be the only direct children and must be in fragmentList order. If
            // indexOfChild returns -1, no tab matches and every added fragment is hidden.
            selectTab(group.indexOfChild(checkedView))
        }
    }

    fun bindViewPager(magicIndicator: MagicIndicator, commonNavigator: CommonNavigator, viewPager: ViewPager2, callback: ViewPager2.OnPageChangeCallback? = null) {
        val fragmentAdapter = FragmentAdapter(fragmentList, this)
        viewPager.adapter = fragmentAdapter

        // The navigator is set before binding, so the binder works with an indicator that already
        // has its navigator.
        magicIndicator.navigator = commonNavigator
        MagicIndicatorBinder.bindIndicator(magicIndicator, viewPager, callback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fm = childFragmentManager
        if (containerId == 0 || !::fragmentList.isInitialized) fragmentList = createFragments()
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
