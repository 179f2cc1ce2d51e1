/*
 * Tab screen base that keeps one fixed fragment list and switches between its fragments in one of
 * two ways. One adds and hides fragments in a container; the other uses a ViewPager2 adapter.
 * selectTab adds a fragment on its first selection and shows it afterwards, hides the others and
 * keeps each HFragment's isUserVisible flag in step. bindRadioGroup drives selectTab from a
 * RadioGroup, while the ViewPager2 bindings hand the list to FragmentAdapter instead.
 */
package com.privador.library.ui.base

import adapter.FragmentAdapter
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.ui.base.mvp.HMvpPresenter
import picture.select.MagicIndicatorBinder
import app.lifecycle.BaseView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import app.util.DensityUtil

/**
 * 适用于"多个 Fragment 并列切换"的场景，封装 FragmentManager 的 show/hide，
 * 以及 RadioGroup / ViewPager2 / MagicIndicator 三种切换方式的绑定逻辑。
 * 子类只需在 [getTabContainerId] 返回容器的 id，
 * 在 [createFragments] 返回 Fragment 列表。
 */
abstract class HTabActivity : HActivity<HMvpPresenter<BaseView>>() {

    protected lateinit var fm: FragmentManager

    lateinit var fragmentList: List<Fragment>

    protected var tabChangeListener: TabChangeListener? = null

    protected val tabViewCache: MutableMap<Int, View> = mutableMapOf()

    interface TabChangeListener {
        fun onTabSelected(position: Int)
    }

    abstract fun createFragments(): List<Fragment>

    open fun getTabContainerId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both are set before super.onCreate, because it runs initView and initData, which may use
        // them.
        fm = supportFragmentManager
        fragmentList = createFragments()
        super.onCreate(savedInstanceState)

        if (canSwipeBack()) {
            // Replaces the half-width edge set by HActivity with a sixth, e.g. 180 px on a 1080 px
            // screen.
            getSwipeBackLayout()?.setEdgeSize(DensityUtil.getScreenWidth() / 6)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // 不调用 super，不保存页面状态
    }

    fun hideAllFragments() {
        for (fragment in fragmentList) {
            val ft = fm.beginTransaction()
            // Each added fragment is hidden in its own transaction; fragments not yet added are
            // skipped, and onInvisible is not called.
            if (fragment.isAdded) {
                ft.hide(fragment)
                if (fragment is HFragment<*>) {
                    fragment.isUserVisible = false
                }
                ft.commit()
            }
        }
    }

    open fun selectTab(position: Int) {
        tabChangeListener?.onTabSelected(position)
        // isAdded only turns true once an earlier selection's add has run
        fm.executePendingTransactions()
        // E.g. with [A, B, C] and none added, selectTab(1) commits an empty transaction for A,
        // then hides all, adds B and returns before reaching C. A later selectTab(0) hides B and
        // adds A. selectTab(1) after that hides A, shows B with onVisible and commits nothing for
        // C.
        for (index in fragmentList.indices) {
            val fragment = fragmentList[index]
            val ft = fm.beginTransaction()
            val isAdded = fragment.isAdded
            if (position == index) {
                // 目标 tab:未加入时 hideAll 后 add,已加入时仅 show
                if (isAdded) {
                    ft.show(fragment)
                    if (fragment is HFragment<*>) {
                        fragment.isUserVisible = true
                        fragment.onVisible()
                    }
                } else {
                    hideAllFragments()
                    // A newly added fragment gets isUserVisible true but no onVisible call.
                    ft.add(getTabContainerId(), fragment)
                    if (fragment is HFragment<*>) {
                        fragment.isUserVisible = true
                    }
                    ft.commit()
                    return
                }
            } else if (isAdded) {
                if (fragment is HFragment<*>) {
                    fragment.isUserVisible = false
                    fragment.setUserVisibleFlag(false)
                }
                ft.hide(fragment)
            }
            ft.commit()
        }
    }

    /** RadioGroup 切换绑定 */
    fun bindRadioGroup(radioGroup: RadioGroup) {
        radioGroup.setOnCheckedChangeListener { rg, checkedId ->
            val childIndex = rg.indexOfChild(rg.findViewById(checkedId))
            selectTab(childIndex)
        }
    }

    /** ViewPager2 切换绑定 */
    fun bindViewPager(viewPager: ViewPager2) {
        // Paging uses the adapter alone, so selectTab and the isUserVisible flags are not
        // involved.
        viewPager.adapter = FragmentAdapter(fragmentList, this)
    }

    /** MagicIndicator + ViewPager2 切换绑定 */
    fun bindMagicIndicator(
        magicIndicator: MagicIndicator,
        commonNavigator: CommonNavigator,
        viewPager: ViewPager2,
    ) {
        viewPager.adapter = FragmentAdapter(fragmentList, this)
        magicIndicator.navigator = commonNavigator
        MagicIndicatorBinder.bindIndicator(magicIndicator, viewPager)
    }
}
