/*
 * Builds a five-tab noble centre: a ViewPager2 holds one NobleNewFragment per tier, and a
 * MagicIndicator shows the tier names. Tab taps set the pager page, and MagicIndicatorBinder keeps
 * the indicator in step with swipes. The tier passed to start picks the first page, and the expiry
 * time is handed to every page.
 */
package com.live.voice_room.bussness.user.nobleCenter.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import androidx.viewpager2.widget.ViewPager2
import adapter.FragmentAdapter
import app.link.UserSession
import com.live.voice_room.bussness.user.nobleCenter.fragment.NobleNewFragment
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import picture.select.MagicIndicatorBinder

/** The noble centre: one tier page (types 1 to 5) per tab; opens on the given tier. */
class NobleCenterActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = R.layout.user_activity_noble_center

    override fun initView() {
        titleBar.setTitle(getString(R.string.noble_center))
        // The tier names double as the tab count, so TIERS decides how many pages exist.
        val titles = TIERS.map { getString(it) }
        val pager = findViewById<ViewPager2>(R.id.viewPager)
        // Page index 0 shows tier 1, index 1 shows tier 2, and so on. The other arguments are
        // fixed at 0L and null for every page.
        pager.adapter = FragmentAdapter(titles.indices.map { NobleNewFragment.newInstance(it + 1, 0L, null, null, null, intent.getLongExtra(KEY_EXPIRED_TIME, 0L)) }, this)
        val navigator = CommonNavigator(this)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val title = ColorTransitionPagerTitleView(context)
                // The unselected colour is the selected colour at lower alpha, so
                // ColorTransitionPagerTitleView fades between them while swiping.
                title.normalColor = Color.parseColor("#99FFE199")
                title.selectedColor = Color.parseColor("#FFFFE199")
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                title.text = titles[index]
                // Tapping a title jumps the pager there, and the binder moves the indicator to
                // match.
                title.setOnClickListener { pager.currentItem = index }
                return title
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val line = LinePagerIndicator(context)
                line.setColors(Color.parseColor("#FFFFE199"))
                return line
            }
        }
        // Adjust mode spreads the tabs across the full width instead of letting them scroll.
        navigator.isAdjustMode = true
        val indicator = findViewById<MagicIndicator>(R.id.indicator)
        indicator.navigator = navigator
        MagicIndicatorBinder.bindIndicator(indicator, pager)
        // The tier is clamped to 1..5 and then turned into a page index. 0, meaning no tier held,
        // opens page 0, and 7 opens page 4. false skips the scroll animation.
        pager.setCurrentItem(intent.getIntExtra(KEY_TYPE, 1).coerceIn(1, titles.size) - 1, false)
    }

    companion object {
        /**
         * Extra keys shared by start and initView.
         */
        private const val KEY_TYPE = "type"
        private const val KEY_EXPIRED_TIME = "expiredTime"
        private val TIERS = intArrayOf(R.string.noble_1, R.string.noble_2, R.string.noble_3, R.string.noble_4, R.string.noble_5)

        /** Opens on the user's own tier (the first when they hold none); expiredTime is when the held tier runs out. */
        @JvmStatic
        fun start(context: Context, type: Int = UserSession.getNobleType(), expiredTime: Long = 0L) {
            // Both extras are always written, so initView's defaults apply only if the activity is
            // started some other way.
            context.startActivity(Intent(context, NobleCenterActivity::class.java).putExtra(KEY_TYPE, type).putExtra(KEY_EXPIRED_TIME, expiredTime))
        }
    }
}
