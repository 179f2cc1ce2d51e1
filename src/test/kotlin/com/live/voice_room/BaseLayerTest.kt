/*
 * Tests the shared base classes behind the app's screens: the launcher with its privacy prompt,
 * presenter binding in HActivity and HFragment, tab and pager containers, permission requests and
 * the dialog helpers. Small subclasses defined here fill in only the abstract members each base
 * class needs, reusing the main layout and its container so every test can attach views and
 * fragments to it. Each test drives the screens through Robolectric, then idles the main looper so
 * posted fragment transactions and dialogs are applied before checking.
 */
package com.live.voice_room

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.util.DensityUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.lifecycle.BaseView
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SplashActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.HTabFragment
import com.privador.library.ui.base.HTabActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.dialog.loading.LoadingDialog
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.widget.titlebar.TitleBar
import loading.LoadingDialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.live.voice_room.app.App
import com.live.voice_room.app.AppInitializer
import me.ActivityHolder
import org.junit.Assert.assertNotSame
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {
    /**
     * The server must be running before the application starts, since the app connects to it
     * during startup.
     */
    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * Records what the base classes pass in, so tests can see the intent and the second argument
     * that reached handleIntent.
     */
    class TestPresenter : HMvpPresenter<BaseView>() {
        var intent: Intent? = null
        var args: Bundle? = null
        override fun handleIntent(intent: Intent?, savedInstanceState: Bundle?) {
            this.intent = intent
            args = savedInstanceState
        }
    }

    /** An HActivity that is a BaseView, with a title bar added to its layout. */
    class TestActivity : HActivity<TestPresenter>(), BaseView {
        override fun getLayoutId() = R.layout.activity_main
        /**
         * Adds a TitleBar with a known id to the container as soon as the layout is set, so the
         * test can find and tap it.
         */
        override fun setContentView(layoutResID: Int) {
            super.setContentView(layoutResID)
            findViewById<FrameLayout>(R.id.fl_main_container).addView(TitleBar(this).apply { id = R.id.titleBar })
        }
        override fun initView() {}
        override fun createPresenter() = TestPresenter()
    }

    class TestFragment : HFragment<TestPresenter>(), BaseView {
        /**
         * Counts initData calls, to check that data is loaded only once.
         */
        var loads = 0
        override fun getLayoutId() = R.layout.dialog_loading
        override fun initView(root: View?) {}
        override fun initData() { loads++ }
        override fun createPresenter() = TestPresenter()
    }

    class TabFragment : HTabFragment() {
        override fun getLayoutId() = R.layout.activity_main
        /**
         * Child tab fragments go into the main container of the fragment's own layout.
         */
        override val containerId get() = R.id.fl_main_container
        override fun createFragments(): List<Fragment> = listOf(TestFragment(), TestFragment())
        /**
         * Shows the first tab as soon as the view is built.
         */
        override fun initView(root: View?) = selectTab(0)
        override fun initData() {}
    }

    class TabActivity : HTabActivity() {
        override fun getLayoutId() = R.layout.activity_main
        override fun getTabContainerId() = R.id.fl_main_container
        override fun createFragments(): List<Fragment> = listOf(TestFragment(), TestFragment(), TestFragment())
        /**
         * Binds the layout's radio buttons to the three fragments.
         */
        override fun initView() = bindRadioGroup(findViewById(R.id.rg_main_tabs))
    }

    class PagerActivity : HTabActivity() {
        lateinit var pager: ViewPager2
        lateinit var indicator: MagicIndicator
        override fun getLayoutId() = R.layout.activity_main
        override fun createFragments(): List<Fragment> = listOf(TestFragment(), TestFragment())
        override fun initView() {
            pager = ViewPager2(this)
            indicator = MagicIndicator(this, null)
            // The indicator gets a fixed 600 × 60 px size, and the pager is added after it in the
            // container.
            findViewById<FrameLayout>(R.id.fl_main_container).apply { addView(indicator, 600, 60); addView(pager) }
            val navigator = CommonNavigator(this)
            navigator.adapter = object : CommonNavigatorAdapter() {
                override fun getCount() = 2
                override fun getTitleView(context: Context, index: Int) = ColorTransitionPagerTitleView(context).apply {
                    normalColor = Color.GRAY; selectedColor = Color.RED; text = "T$index"
                }
                override fun getIndicator(context: Context) = null
            }
            // Ties pager, navigator and indicator together so a page change updates the title
            // colours.
            bindMagicIndicator(indicator, navigator, pager)
        }
    }

    class SizedDialog : BaseDialogFragment() {
        override fun getLayoutId() = R.layout.dialog_loading
    }

    /**
     * Runs every task posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts the launcher screen with the given intent, through create, start and resume.
     */
    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    /**
     * Clicks a button in the most recent dialog, then idles so the result is applied.
     */
    private fun answerPrompt(button: Int) = ShadowDialog.getLatestDialog().findViewById<View>(button).performClick().also { idle() }

    @Test
    @Config(application = App::class)
    fun launcherAsksForThePrivacyAgreementOnceThenHandsItsExtrasToTheMainScreen() {
        val refused = launch()
        // Until the user agrees, the app has not been initialised.
        assertNotSame(refused.application, AppInitializer.initializedApp)
        // Refusing finishes the launcher without starting any screen.
        answerPrompt(R.id.btn_dialog_cancel)
        assertTrue(refused.isFinishing)
        assertNull(shadowOf(refused).nextStartedActivity)

        // Agreeing starts the main screen and passes the launch extras on.
        val splash = launch(Intent().putExtra("jpush_roomId", "12"))
        answerPrompt(R.id.btn_dialog_ok)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("12", next.getStringExtra("jpush_roomId"))
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The main screen has three tab buttons.
        assertEquals(3, main.findViewById<RadioGroup>(R.id.rg_main_tabs).childCount)
        assertNotNull(main.findViewById<FrameLayout>(R.id.fl_main_container))

        // The answer is remembered, so a later launch goes straight to the main screen, and by
        // then the app has been initialised.
        val again = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertSame(again.application, AppInitializer.initializedApp)
    }

    @Test
    fun launcherOpensTheMainScreenWhenTheAnswerWasStoredBeforeTheStart() {
        val app = RuntimeEnvironment.getApplication()
        // With the agreement stored before startup, initialisation has already run.
        assertSame(app, AppInitializer.initializedApp)
        val splash = launch()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        // The main screen registers itself as the current activity.
        assertSame(main, ActivityHolder.getInstance().currentActivity())
        // Five items are loaded into the live list once the looper is idle.
        assertEquals(5, main.getLiveCenterView().adapter.data.size)
    }

    @Test
    fun activityBindsItsPresenterAndTitleBarBackFinishes() {
        val intent = Intent().putExtra("k", "v")
        val activity = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
        val presenter = activity.presenter!!
        // The presenter gets the activity as its view and lifecycle owner, and its handleIntent
        // receives the launch intent.
        assertSame(activity, presenter.view)
        assertEquals("v", presenter.intent!!.getStringExtra("k"))
        assertSame(activity, presenter.lifecycleOwner)
        val titleBar = activity.findViewById<TitleBar>(R.id.titleBar)
        (titleBar.getChildAt(0) as TextView).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fragmentGetsArgumentsAndLoadsDataOnceWhenFirstVisible() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val fragment = TestFragment().apply { arguments = Bundle().apply { putInt("page", 2) } }
        // commitNow adds the fragment at once, so its lifecycle has run before the checks.
        activity.supportFragmentManager.beginTransaction().add(R.id.fl_main_container, fragment).commitNow()
        // The fragment's arguments reach handleIntent as its second parameter.
        assertEquals(2, fragment.presenter!!.args!!.getInt("page"))
        assertEquals(1, fragment.loads)
        // Pausing and resuming does not load the data again.
        fragment.onPause(); fragment.onResume()
        assertEquals(1, fragment.loads)

        // A view made again binds a new presenter and lets the old one go; tabs stay as they were.
        val tabs = TabFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.fl_main_container, tabs).commitNow()
        val first = fragment.presenter!!
        // Detaching and attaching again destroys and rebuilds both fragments' views.
        activity.supportFragmentManager.beginTransaction().detach(fragment).detach(tabs).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).attach(tabs).commitNow()
        // The old presenter has let go of its view and a new presenter is bound to the new view.
        assertNull(first.view)
        assertNotSame(first, fragment.presenter)
        // The tab fragment made at first selection is still there, so selecting tab 1 leaves two
        // children.
        tabs.selectTab(1); idle()
        assertEquals(2, tabs.childFragmentManager.fragments.size)
    }

    @Test
    fun permissionRequestReportsGrantedDeniedAndDeniedForGood() {
        val controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        val activity = controller.get()
        val results = mutableListOf<String>()
        val listener = object : HActivity.PermissionResultListener {
            override fun onPermissionGranted(requestCode: Int) { results.add("granted $requestCode") }
            override fun onPermissionDenied(requestCode: Int, dontAskAgain: Boolean) { results.add("denied $requestCode $dontAskAgain") }
        }
        val camera = arrayOf(Manifest.permission.CAMERA)
        fun answer(result: Int) {
            // Asks again each time, then delivers the recorded request's result back to the
            // activity by hand.
            activity.requestPermission(7, camera, listener)
            idle()
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            idle()
        }
        // A denial with no rationale flag is reported as don't-ask-again; with the flag set it is
        // not.
        answer(PackageManager.PERMISSION_DENIED)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        answer(PackageManager.PERMISSION_DENIED)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Once granted, the request reports success at once, with no result to deliver.
        activity.requestPermission(7, camera, listener)
        assertEquals(listOf("denied 7 true", "denied 7 false", "granted 7"), results)
    }

    @Test
    fun tabActivityShowsOneTabAndHidesTheRest() {
        val activity = Robolectric.buildActivity(TabActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.rb_main_live).performClick(); idle()
        activity.findViewById<View>(R.id.rb_main_rank).performClick(); idle()
        // The three fragments, in tab order.
        val (first, second, third) = activity.fragmentList
        assertTrue(first.isAdded && first.isHidden)
        // The middle tab was never selected, so its fragment was never added.
        assertFalse(second.isAdded)
        // The selected tab is shown and marked as visible to the user, while an earlier tab is
        // hidden rather than removed.
        assertTrue(third.isAdded && !third.isHidden && (third as HFragment<*>).isUserVisible)
        activity.findViewById<View>(R.id.rb_main_live).performClick(); idle()
        assertTrue(!first.isHidden && third.isHidden)
    }

    @Test
    fun pagerAndIndicatorFollowEachOther() {
        val activity = Robolectric.buildActivity(PagerActivity::class.java).setup().get()
        // Moving without animation so the indicator updates within one idle.
        activity.pager.setCurrentItem(1, false)
        idle()
        val titles = (activity.indicator.navigator.getChildAt(0) as ViewGroup)
        // The selected title takes the selected colour, red, while the other keeps the normal
        // grey.
        assertEquals(Color.RED, (titles.getChildAt(1) as TextView).currentTextColor)
        assertEquals(Color.GRAY, (titles.getChildAt(0) as TextView).currentTextColor)
        assertEquals(2, activity.pager.adapter!!.itemCount)
    }

    @Test
    fun dialogShowsOnceOverTheCurrentActivity() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val dialog = SizedDialog()
        // The first call passes the application, not an activity; the second passes the activity.
        dialog.showDialog(activity.application, "sized")
        idle()
        dialog.showDialog(activity, "sized")
        idle()
        // Only one instance ends up in the activity's fragments, shown in a window whose height is
        // 376 dp converted to pixels.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is SizedDialog })
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(DensityUtil.dp2px(376f), dialog.dialog!!.window!!.attributes.height)
    }

    @Test
    fun loadingDialogShowsTitleAndDismisses() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // Not cancelable, with no listener.
        LoadingDialogManager.getInstance().showLoading("Wait", false, null)
        idle()
        // The loading dialog is tagged with its class's canonical name.
        val dialog = activity.supportFragmentManager.findFragmentByTag(LoadingDialog::class.java.canonicalName) as LoadingDialog
        assertFalse(dialog.isCancelable)
        assertEquals("Wait", dialog.requireView().findViewById<TextView>(R.id.tv_loading_title).text.toString())
        LoadingDialogManager.getInstance().dismissLoading()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(LoadingDialog::class.java.canonicalName))
        // A plain activity becomes the current one.
        Robolectric.buildActivity(Activity::class.java).setup()
        LoadingDialogManager.getInstance().showLoading("Wait", false, null) // none over a plain activity
    }

    @Test
    fun tipsDialogReportsTheTappedButton() {
        val activity: Activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        var tapped = -1
        // Buttons are numbered from 0 in the order added, so tapping the second reports 1.
        TipsDialog.Builder().setTitle("Title").setContent("Leave?").addButton("Cancel").addButton("OK")
            .build(activity).show { tapped = it }
        idle()
        val dialog = (activity as TestActivity).supportFragmentManager.fragments.filterIsInstance<TipsDialog>().single()
        val root = dialog.requireView()
        assertEquals("Leave?", root.findViewById<TextView>(R.id.tv_tips_content).text.toString())
        assertEquals("Title", root.findViewById<TextView>(R.id.tv_tips_title).text.toString())
        val buttons = root.findViewById<android.widget.LinearLayout>(R.id.ll_tips_buttons)
        buttons.getChildAt(1).performClick()
        assertEquals(1, tapped)
    }
}
