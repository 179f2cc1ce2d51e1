/*
 * Drives the user profile page, the noble centre and its dialogs under Robolectric with data from
 * the StubServer, checking texts, images and visibility and which activity or dialog each click
 * opens. Before each test user 1001, on noble tier 3, is fetched through UserApi and stored in
 * UserSession, and the click guard is reset before and after each test. Clicks go through click,
 * which lets the main looper run for 600 ms so posted work finishes and the guard interval passes;
 * dialog finds a dialog by tag in the activity's fragment manager or in the child manager of any
 * of its top-level fragments. nobleCentre opens the centre on the tier-4 page, one above the
 * stored user.
 */
package com.live.voice_room

import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.link.UserSession
import app.util.DensityUtil
import com.live.voice_room.app.AppInitializer
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleCenterActivity
import com.live.voice_room.bussness.user.nobleCenter.dialog.MysteryMenDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleDynamicBgPreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleFeaturePreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleOpenNewDialog
import com.live.voice_room.bussness.user.userInfo.activity.FansRankListActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.dialog.GiftRankDialog
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.nanjg.nfgy.R
import com.privador.library.ui.common.H5Activity
import level.CharmLevelHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserNobleTest {

    companion object {
        @BeforeClass @JvmStatic
        fun server() {
            StubServer.start()
        }
    }

    /**
     * Resets the guard after each test as well, so a click near the end of one test cannot block
     * the first click of the next.
     */
    @After fun resetClickGuard() = forgetLastClick()

    /** Logs in the stand-in's user 1001 (noble tier 3), past earlier tests' clicks. */
    @Before
    fun login() {
        forgetLastClick()
        // blockingGet waits for the response, so the session is filled before the test body runs.
        UserSession.saveUserInfo(UserApi.instance.getUserInfo(1001).blockingGet())
    }

    /** Lets the main looper run and the click guard's interval pass. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * The caller picks T; a wrong type only fails with ClassCastException where the result is
     * used.
     */
    private fun <T : View> FragmentActivity.view(id: Int): T = findViewById(id)

    private fun click(v: View) {
        v.performClick()
        idle()
    }

    /** A dialog shown by the activity or by one of its pages. */
    private fun dialog(activity: FragmentActivity, tag: String) = (listOf(activity.supportFragmentManager) +
        activity.supportFragmentManager.fragments.map { it.childFragmentManager })
        .firstNotNullOfOrNull { it.findFragmentByTag(tag) } as DialogFragment?

    private fun imageRes(v: ImageView) = shadowOf(v.drawable).createdFromResId

    /**
     * Opens the profile for the given userId extra and idles so the loaded data is bound before
     * checks.
     */
    private fun openUser(id: Long): FragmentActivity {
        val activity = Robolectric.buildActivity(UserMainActivity::class.java,
            Intent().putExtra("userId", id)).setup().get()
        idle()
        return activity
    }

    @Test
    fun userPageShowsProfileFansAndGiftWalls() {
        val a = openUser(2002)
        // User 2002 has no sign, so the default sign string shows, and the noble centre entry is
        // hidden on someone else's page.
        assertEquals(a.getString(R.string.default_sign), a.view<TextView>(R.id.signText).text)
        assertEquals(View.GONE, a.view<View>(R.id.tv_noble_center).visibility)
        // Emotion, constellation and job texts are joined with spaces; the job falls back to the
        // default string.
        assertEquals("In love Aquarius " + a.getString(R.string.default_job),
            listOf(R.id.emotionText, R.id.constellationText, R.id.jobText).joinToString(" ") { a.view<TextView>(it).text })
        val charmMedal = a.view<View>(R.id.value1).findViewById<ImageView>(R.id.iv_medal)
        // The charm medal must be the medal drawable for charm level 31.
        assertEquals(CharmLevelHelper.levelOf(31).medalRes, imageRes(charmMedal))
        click(charmMedal)
        val level = shadowOf(a).nextStartedActivity
        assertEquals(H5Activity::class.java.name, level.component!!.className)
        // The level page opens in H5Activity with the viewed user id and type 1 in its URL.
        assertTrue(level.getStringExtra("url")!!.contains("level.html#/?userId=2002&type=1"))

        // The second fan avatar shows the mystery man image.
        assertEquals(R.mipmap.ic_mystery_man_avatar, imageRes(a.view(R.id.fansAvatar2)))
        click(a.view(R.id.fansRankLayout))
        val fans = shadowOf(a).nextStartedActivity
        assertEquals(FansRankListActivity::class.java.name, fans.component!!.className)
        assertEquals(2002L, fans.getLongExtra("userId", 0))

        // 128 owned gifts and 3 not owned; only the first "more" toggle is shown.
        assertEquals("128", a.view<TextView>(R.id.haverGiftCount).text)
        assertEquals("3", a.view<TextView>(R.id.noHaverGiftCount).text)
        assertEquals(View.VISIBLE, a.view<View>(R.id.tv_more).visibility)
        assertEquals(View.GONE, a.view<View>(R.id.tv_more2).visibility)
        // Expanding switches the label to the "up" string and lets the owned-gift frame wrap its
        // content.
        click(a.view(R.id.tv_more))
        assertEquals(a.getString(R.string.up), a.view<TextView>(R.id.tv_more).text)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, a.view<View>(R.id.haverGiftFrame).layoutParams.height)

        // The info icon opens the info card; the first tap on a gift only closes the card, and the
        // second opens GiftRankDialog for that gift.
        click(a.view(R.id.haverGiftInfoIcon))
        assertEquals(View.VISIBLE, a.view<View>(R.id.haverGiftInfoCard).visibility)
        val firstGift = a.view<RecyclerView>(R.id.haverGiftList).findViewHolderForAdapterPosition(0)!!.itemView
        click(firstGift)
        assertEquals(View.GONE, a.view<View>(R.id.haverGiftInfoCard).visibility)
        click(firstGift)
        val rank = dialog(a, GiftRankDialog::class.java.simpleName)!!
        assertEquals("Rose", rank.requireView().findViewById<TextView>(R.id.tv_gift_name).text)
        // The rank dialog lists two entries for the first gift, Rose.
        assertEquals(2, rank.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun ownPageWithoutGiftsShowsEmptyTexts() {
        // On the user's own page without gifts, both empty views show and the "more" toggle is
        // hidden.
        val a = openUser(UserSession.userId)
        assertEquals("Singing every night", a.view<TextView>(R.id.signText).text)
        assertEquals(View.VISIBLE, a.view<View>(R.id.haverGiftEmpty).visibility)
        assertEquals(View.VISIBLE, a.view<View>(R.id.noHaverGiftEmpty).visibility)
        assertEquals(View.GONE, a.view<View>(R.id.tv_more).visibility)
    }

    /** The noble centre on tier 4 (above the user's 3); then back to the user's own tier. */
    private fun nobleCentre(): Pair<FragmentActivity, View> {
        val a = Robolectric.buildActivity(NobleCenterActivity::class.java).setup().get()
        idle()
        // Pager index 3 holds the tier-4 page, so index = tier − 1; false switches without
        // animation.
        a.view<ViewPager2>(R.id.viewPager).setCurrentItem(3, false)
        idle()
        // Finds the page by its key_type argument rather than by pager position.
        val page = a.supportFragmentManager.fragments.first { it.arguments?.getInt("key_type") == 4 }.requireView()
        return a to page
    }

    @Test
    fun nobleTierPageLoadsPrivilegesAndOpensItsDialogs() {
        val (a, page) = nobleCentre()
        // Tier 4 lists 17 privileges and 16 of them are unlocked.
        assertEquals("16 of 17 privileges unlocked", page.findViewById<TextView>(R.id.tv_noble_unlock).text)
        val grid = page.findViewById<RecyclerView>(R.id.recycler_list)
        // findViewHolderForAdapterPosition is null for a position that is not laid out, so the !!
        // fails if the cell is off screen.
        fun cell(i: Int) = grid.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals(R.mipmap.nn15, imageRes(cell(16).findViewById(R.id.iv_noble_icon)))
        assertEquals("10 platform broadcasts a month", cell(13).findViewById<TextView>(R.id.tv_noble_desc).text)
        assertEquals("Open Marquis", page.findViewById<TextView>(R.id.tv_open).text)
        assertTrue(page.findViewById<TextView>(R.id.tv_noble_des).text.contains("150,000"))
        // The upgrade button is hidden on a tier above the user's own.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_update).visibility)
        assertEquals("https://img.example/car4.mp4", page.findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView).source)

        click(page.findViewById(R.id.tv_open))
        val open = dialog(a, NobleOpenNewDialog::class.java.simpleName)!!
        // Buying without finishing payment shows the "Payment not completed" toast and leaves the
        // stored noble tier at 3.
        click(open.requireView().findViewById(R.id.tv_buy))
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast())
        assertEquals(3, UserSession.getNobleType())
        open.dismiss()

        click(cell(4))
        val feature = dialog(a, NobleFeaturePreviewDialog::class.java.simpleName)!!
        // Cell 4 opens the feature preview on its third page, index 2.
        assertEquals(2, feature.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
        feature.dismiss()
        click(cell(8))
        assertNotNull(dialog(a, NobleDynamicBgPreviewDialog::class.java.simpleName))
        click(cell(14))
        assertNotNull(dialog(a, MysteryMenDialog::class.java.simpleName))

        a.view<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        idle()
        val own = a.supportFragmentManager.fragments.first { it.arguments?.getInt("key_type") == 3 }.requireView()
        assertEquals(a.getString(R.string.noble_tab_renew), own.findViewById<TextView>(R.id.tv_open).text)
        assertEquals(a.getString(R.string.i_am_noble), own.findViewById<TextView>(R.id.tv_noble_des).text.toString())
        assertEquals(View.VISIBLE, own.findViewById<View>(R.id.tv_update).visibility)

        // Paged away (its view let go) and back, the same tier page builds its grid once more.
        (a.view<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView).setItemViewCacheSize(0)
        // With the item cache at zero, leaving for page 0 drops the tier-4 page's view, so the
        // return must rebuild it.
        a.view<ViewPager2>(R.id.viewPager).setCurrentItem(0, false)
        idle()
        a.view<ViewPager2>(R.id.viewPager).setCurrentItem(3, false)
        idle()
        val again = a.supportFragmentManager.fragments.first { it.arguments?.getInt("key_type") == 4 }.requireView()
        assertEquals("16 of 17 privileges unlocked", again.findViewById<TextView>(R.id.tv_noble_unlock).text)
    }

    @Test
    fun dynamicBackgroundPreviewShowsFourTierCardsInStepWithItsTabs() {
        val (a, page) = nobleCentre()
        click(page.findViewById<RecyclerView>(R.id.recycler_list).findViewHolderForAdapterPosition(8)!!.itemView)
        val preview = dialog(a, NobleDynamicBgPreviewDialog::class.java.simpleName)!!.requireView()
        val pager = preview.findViewById<ViewPager2>(R.id.viewPager)
        // The background preview opens on item 2, and that tab's title is drawn in its selected
        // color.
        assertEquals(2, pager.currentItem)
        // The navigator's first child is the layout that holds one title view per tab.
        val titles = (preview.findViewById<MagicIndicator>(R.id.indicator).navigator.getChildAt(0) as LinearLayout)
        fun title(i: Int) = titles.getChildAt(i) as ColorTransitionPagerTitleView
        assertEquals(listOf("Baron", "Count", "Marquis", "Duke"), (0..3).map { title(it).text.toString() })
        assertEquals(title(2).selectedColor, title(2).currentTextColor)

        // Clicking a title moves the pager to that tab and recolors the title, keeping tabs and
        // pages in step.
        click(title(0))
        assertEquals(0, pager.currentItem)
        assertEquals(title(0).selectedColor, title(0).currentTextColor)
        val card = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        // The card shows the stored user's nickname and number id 88001 over that tier's backdrop
        // video.
        assertEquals("Mia", card.findViewById<TextView>(R.id.tv_nickname).text)
        assertEquals("ID:88001", card.findViewById<TextView>(R.id.tv_id).text)
        assertEquals("https://img.example/backdrop2.mp4", card.findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView).source)
    }

    @Test
    fun ownPageOpensTheNobleCentreOnItsTierWithItsExpiry() {
        val own = openUser(UserSession.userId)
        click(own.view(R.id.tv_noble_center))
        // Builds the centre from the intent the own page started, so its extras choose the start
        // page: tier 3 gives index 2.
        val a = Robolectric.buildActivity(NobleCenterActivity::class.java, shadowOf(own).nextStartedActivity).setup().get()
        idle()
        assertEquals(2, a.view<ViewPager2>(R.id.viewPager).currentItem)
        val page = a.supportFragmentManager.fragments.first { it.arguments?.getInt("key_type") == 3 }.requireView()
        // The renewal text starts with the user's expiry date.
        assertTrue(page.findViewById<TextView>(R.id.tv_renew_des).text.startsWith("Valid until 2030-06-14 "))
        val rebate = page.findViewById<RecyclerView>(R.id.recycler_list).findViewHolderForAdapterPosition(7)!!.itemView
        // Cell 7 on the user's own tier shows the renewal price and rebate.
        assertEquals("Renew for 40,000 diamonds, rebate 100%", rebate.findViewById<TextView>(R.id.tv_noble_desc).text)
    }

    @Test
    fun previewCardAfterARestartShowsTheStoredLogin() {
        // Stores the user with a token, drops the in-memory user and reruns app start, so the
        // preview card must read the stored login.
        UserSession.saveUserInfo(UserApi.instance.getUserInfo(1001).blockingGet().apply { token = "tok" })
        UserSession.currentUser = null
        AppInitializer.initApp(RuntimeEnvironment.getApplication())
        val (a, page) = nobleCentre()
        click(page.findViewById<RecyclerView>(R.id.recycler_list).findViewHolderForAdapterPosition(8)!!.itemView)
        val pager = dialog(a, NobleDynamicBgPreviewDialog::class.java.simpleName)!!.requireView().findViewById<ViewPager2>(R.id.viewPager)
        // Position 2 is the card on the user's own tier.
        val card = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Mia", card.findViewById<TextView>(R.id.tv_nickname).text)
        assertEquals("ID:88001", card.findViewById<TextView>(R.id.tv_id).text)
    }

    @Test
    fun mysteryManDialogRisesFromTheBottomAt346dp() {
        val a = Robolectric.buildActivity(NobleCenterActivity::class.java).setup().get()
        // Shown through its static helper without opening a tier page first.
        MysteryMenDialog.show(a)
        idle()
        val window = dialog(a, MysteryMenDialog::class.java.simpleName)!!.dialog!!.window!!
        // The height must equal 346 dp converted by DensityUtil.
        assertEquals(DensityUtil.dp(346f), window.attributes.height)
        // Masks out the horizontal bits, since only the bottom anchoring is checked.
        assertEquals(Gravity.BOTTOM, window.attributes.gravity and Gravity.VERTICAL_GRAVITY_MASK)
        assertEquals(R.style.Animation_Bottom_Rising, window.attributes.windowAnimations)
    }
}
