/*
 * Drives the juvenile-mode and login screens under Robolectric against StubServer, then reads the
 * resulting user state back through UserSession. Before each test, setUp finishes every tracked
 * activity and clears the juvenile restriction. A test then logs a user in, builds screens with
 * the juvenileScreen and passScreen helpers, and taps views through click, which idles the main
 * looper around each tap. The juvenile tests cover the password flow, the play-time and night
 * limits kept by JuvenileModeManage, and the lock screen these limits open and lift. The login
 * tests walk the phone-code screens and the visitor login and check which user id the session ends
 * with.
 */
package com.live.voice_room

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.effects.VisitorLogin
import app.link.UserSession
import app.util.PreferenceStore
import com.live.voice_room.bussness.juvenile.JuvenileModeManage
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.juvenile.activity.JuvenileModePassActivity
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeManageBean
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.http.HttpErrorException
import core.AppContextHolder
import json.JsonParser
import me.ActivityHolder
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class JuvenileLoginTest {

    companion object {
        /**
         * Starts the shared StubServer once before any test of the class runs; the instance field
         * below calls start() again to get the object whose data the tests read.
         */
        @BeforeClass @JvmStatic
        fun server() {
            StubServer.start()
        }
    }

    /**
     * phoneLogin and login read the verification code from this object's data, under a key built
     * from "code 86" and the phone number.
     */
    private val server = StubServer.start()

    /**
     * Runs before each test so that activities, the state reset by forgetLastClick and the
     * juvenile restriction left by an earlier test do not carry over.
     */
    @Before
    fun setUp() {
        ActivityHolder.getInstance().finishAll()
        forgetLastClick()
        JuvenileModeManage.getInstance().clearRestriction()
    }

    /**
     * Clears the same click state after each test, so whatever runs next starts without it.
     */
    @After fun resetClickGuard() = forgetLastClick()

    /**
     * Advances the main looper by the given number of seconds, 1 by default, and runs every task,
     * delayed ones included, that falls due within that span.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Idles a second on each side of the tap: the first idle lets earlier posted work settle, and
     * the second lets the work the tap posts run before the caller reads the result.
     */
    private fun click(view: View) {
        idle()
        view.performClick()
        idle()
    }

    /**
     * Saves a session for the given user id, 7 by default, with a fixed token; juvenileModeManage
     * passes 8 and later looks that id up among the stored play times.
     */
    private fun logIn(id: Long = 7) = UserSession.saveUserInfo(UserInfo().apply { this.id = id; token = "tok-123" })

    /**
     * With isAllowedClose false the screen acts as the lock screen checked later, with a hidden
     * title bar and a consumed back key.
     */
    private fun juvenileScreen(allowClose: Boolean) = Robolectric.buildActivity(
        JuvenileModeActivity::class.java,
        Intent(AppContextHolder.context, JuvenileModeActivity::class.java).putExtra("isAllowedClose", allowClose)
    ).setup().get()

    /**
     * The tests use type 1 to set a password and type 3 to check one while the lock screen is up.
     */
    private fun passScreen(type: Int) = Robolectric.buildActivity(
        JuvenileModePassActivity::class.java,
        Intent(AppContextHolder.context, JuvenileModePassActivity::class.java).putExtra("type", type)
    ).setup().get()

    @Test
    fun juvenileModeScreen() {
        logIn()
        UserSession.setJuvenileModeOpen(false)
        UserSession.setExistJuvenileModePass(false)
        // With the mode off and no stored password, the tap leaves the mode unchanged and starts
        // the password screen with type 1.
        var screen = juvenileScreen(true)
        assertEquals(screen.getString(R.string.str_juvenile_mode_not_open), screen.findViewById<TextView>(R.id.tvTips).text)
        click(screen.findViewById(R.id.openCloseTv))
        val pass = shadowOf(screen).nextStartedActivity
        assertEquals(JuvenileModePassActivity::class.java.name, pass.component!!.className)
        assertEquals(1, pass.getIntExtra("type", 0))

        // A stored password opens the mode directly; the limits come back with the reply.
        JuvenileApi.getInstance().updateJuvenileMode(1, "1234").blockingGet()
        // blockingGet waits for the server call, so the password exists there before the local
        // flag says so and the next tap opens the mode directly.
        UserSession.setExistJuvenileModePass(true)
        click(screen.findViewById(R.id.openCloseTv))
        assertTrue(UserSession.isJuvenileModeOpen())
        assertEquals("22-6", UserSession.getJuvenileModeNightTime())
        // 2_400_000 ms is 40 minutes of allowed play, taken from the reply together with the
        // "22-6" night window.
        assertEquals(2_400_000L, UserSession.juvenileModeDuration)
        assertEquals(screen.getString(R.string.str_juvenile_mode_been_open), ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // The lock screen: back is consumed, the bar hidden, and a closed-mode event lifts it.
        screen = juvenileScreen(false)
        assertEquals(View.INVISIBLE, screen.titleBar.visibility)
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(screen.isFinishing)
        // idle runs any main-thread work the event posts before the test checks that the screen is
        // finishing.
        EventBus.getDefault().post(JuvenileModeBean(status = 2))
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun juvenileModeManage() {
        logIn(8)
        UserSession.setJuvenileModeOpen(false)
        // A limit of 180_000 ms, three minutes, so three one-minute calls of trackPlayTime reach
        // it below.
        UserSession.setJuvenileModeDuration(180_000)
        // Clears the stored play-time record, so only the calls made in this test count.
        UserSession.juvenileModeManageBean = ""
        // The main screen checks the tips: once a day for this user.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The cast throws if no TipsDialog is present, so this line also checks that the main
        // screen showed the tips on start.
        val tips = main.supportFragmentManager.findFragmentByTag(TipsDialog::class.java.name) as TipsDialog
        tips.dismissAllowingStateLoss()
        idle()
        // A second check on the same day for the same user adds no dialog, which the null lookup
        // confirms.
        JuvenileModeManage.getInstance().checkAndShowTips()
        idle()
        assertNull(main.supportFragmentManager.findFragmentByTag(TipsDialog::class.java.name))

        // Play time adds a minute a call; at the limit the lock screen opens.
        UserSession.setJuvenileModeOpen(true)
        // An empty night window keeps the night check out of the play-time limit tested next.
        UserSession.setJuvenileModeNightTime("")
        // Two calls give 120_000 ms, below the 180_000 ms limit, so no activity starts; the third
        // call reaches 180_000 and starts the lock screen with isAllowedClose false.
        repeat(2) { JuvenileModeManage.getInstance().trackPlayTime() }
        assertNull(shadowOf(main).nextStartedActivity)
        JuvenileModeManage.getInstance().trackPlayTime()
        val lock = shadowOf(main).nextStartedActivity
        assertFalse(lock.getBooleanExtra("isAllowedClose", true))
        // The stored record is JSON with a date and one entry per user; user 8's entry holds the
        // counted time.
        val bean = JsonParser.parseObject(UserSession.juvenileModeManageBean!!, JuvenileModeManageBean::class.java)
        assertEquals(180_000L, bean.userInfo.single { it.userId == 8L }.playTime)

        // A new day lifts the lock, also when the password screen was in front at first.
        var lockScreen = juvenileScreen(false)
        // A type 3 password screen sits in front of the lock screen, and the first call below does
        // not finish the lock while that screen is there.
        val pass = passScreen(3)
        // Moving the record's date back by 86_400_000 ms, one day, makes the next tracking call
        // see a new day.
        UserSession.juvenileModeManageBean = JsonParser.toJSONString(JuvenileModeManageBean(bean.date - 86_400_000L, bean.userInfo))
        JuvenileModeManage.getInstance().trackPlayTime()
        assertFalse(lockScreen.isFinishing)
        // Once the password screen is finished, the same new-day call finishes the lock screen.
        pass.finish()
        JuvenileModeManage.getInstance().trackPlayTime()
        assertTrue(lockScreen.isFinishing)

        // Inside the night window the lock opens; once the window has passed it is lifted.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // A window that starts and ends at the current hour counts as restricted.
        UserSession.setJuvenileModeNightTime("$hour-$hour")
        assertTrue(JuvenileModeManage.getInstance().checkNightRestriction())
        lockScreen = juvenileScreen(false)
        // Moving the start to the next hour while the end stays at the current hour makes the next
        // tracking call lift the lock.
        UserSession.setJuvenileModeNightTime("${hour + 1}-$hour")
        JuvenileModeManage.getInstance().trackPlayTime()
        assertTrue(lockScreen.isFinishing)
        // A window within one day leaves the other hours open.
        UserSession.setJuvenileModeNightTime(if (hour < 12) "${hour + 1}-23" else "0-$hour")
        assertFalse(JuvenileModeManage.getInstance().checkNightRestriction())
    }

    @Test
    fun passwordScreen() {
        logIn()
        UserSession.setJuvenileModeOpen(false)
        // Type 1 with the mode off stores the typed password, opens the mode and finishes the
        // screen.
        var pass = passScreen(1)
        pass.findViewById<EditText>(R.id.etPassword).setText("4321")
        click(pass.findViewById(R.id.tvConfirm))
        assertTrue(UserSession.isJuvenileModeOpen())
        assertTrue(UserSession.isExistJuvenileModePass)
        assertTrue(pass.isFinishing)

        // Checking it on a lock screen: a wrong password shows the error; the right one closes the mode.
        val lock = juvenileScreen(false)
        pass = passScreen(3)
        pass.findViewById<EditText>(R.id.etPassword).setText("9999")
        click(pass.findViewById(R.id.tvConfirm))
        assertEquals("Wrong password", pass.findViewById<TextView>(R.id.tvError).text)
        assertTrue(UserSession.isJuvenileModeOpen())
        pass.findViewById<EditText>(R.id.etPassword).setText("4321")
        click(pass.findViewById(R.id.tvConfirm))
        assertFalse(UserSession.isJuvenileModeOpen())
        assertTrue(lock.isFinishing)
    }

    /** Logs in through the login screens with the code the stand-in sent to the phone. */
    private fun phoneLogin(phone: String): Long {
        // Clears the session first, so the returned userId comes from this login alone.
        UserSession.clearUserData()
        val login = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        click(login.findViewById(R.id.tv_login))
        // The verify screen is built from the intent the login screen started, so it gets whatever
        // extras that screen passed.
        val verify = Robolectric.buildActivity(VerifyPhoneCodeActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // Typing the full code is enough to log in; no confirm tap follows, only an idle for the
        // request to complete.
        verify.findViewById<EditText>(R.id.et_code).setText(server.data["code 86$phone"]!!.asString)
        idle()
        return UserSession.userId
    }

    @Test
    fun twoPhonesLogInAsTwoUsers() {
        // The two phones log in as distinct ids, and logging in again with the first phone later
        // returns the first id.
        val first = phoneLogin("13900002222")
        JuvenileApi.getInstance().updateJuvenileMode(1, "1111").blockingGet()
        val second = phoneLogin("13900003333")
        // The first user's password is not the second's.
        val refused = runCatching { JuvenileApi.getInstance().updateJuvenileMode(3, "1111").blockingGet() }.exceptionOrNull()
        assertEquals(2002, (refused as HttpErrorException).code)
        // Neither id may be 1001, the id the login test expects for the phone 13800000000.
        assertTrue(first > 0 && second > 0 && first != second && 1001L !in listOf(first, second))
        assertEquals(first, phoneLogin("13900002222"))
        assertEquals("13900002222", UserSession.getPhone())
        UserSession.clearUserData()
        assertEquals("-1", UserSession.getPhone())
    }

    @Test
    fun login() {
        UserSession.clearUserData()
        val login = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        val button = login.findViewById<TextView>(R.id.tv_login)
        // The login button stays disabled until a phone number is typed.
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        assertTrue(button.isEnabled)
        click(button)
        val started = shadowOf(login).nextStartedActivity
        assertEquals(VerifyPhoneCodeActivity::class.java.name, started.component!!.className)

        val verify = Robolectric.buildActivity(VerifyPhoneCodeActivity::class.java, started).setup().get()
        val resend = verify.findViewById<TextView>(R.id.tv_resend)
        // 61 s of idling lets the first resend countdown run out, so the button is enabled before
        // the tap.
        idle(61)
        assertTrue(resend.isEnabled)
        click(resend)
        assertFalse(resend.isEnabled)
        // click idles one second after the tap, so the countdown the tap starts shows 59 seconds.
        assertEquals(verify.getString(R.string.verify_code_resend_in, 59L), resend.text)
        val code = server.data["code 8613800000000"]!!.asString
        // Choosing between two fixed values guarantees the typed code differs from the stored one,
        // which must show the error.
        verify.findViewById<EditText>(R.id.et_code).setText(if (code == "000000") "111111" else "000000")
        idle()
        assertEquals(View.VISIBLE, verify.findViewById<View>(R.id.tv_error).visibility)
        verify.findViewById<EditText>(R.id.et_code).setText(code)
        idle()
        // The right code logs in as user 1001 and finishes both login screens.
        assertTrue(UserSession.isLoggedIn)
        assertEquals(1001L, UserSession.userId)
        assertEquals("13800000000", UserSession.getPhone())
        assertTrue(verify.isFinishing)
        assertTrue(login.isFinishing)

        // Visitor login: without a device the error reaches the callback; with one the session holds the visitor.
        UserSession.clearUserData()
        val visitorLogin = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        var failure: Pair<Int, String>? = null
        val callback = object : VisitorLogin.VisitorLoginCallback {
            override fun onSuccess() {}
            override fun onFailure(code: Int, msg: String) { failure = code to msg }
        }
        // Without a stored deviceId, VisitorLogin reports 1013 and "Unknown device" through
        // onFailure, before any screen is involved.
        PreferenceStore.getInstance().remove("deviceId")
        VisitorLogin().login(callback)
        assertEquals(1013 to "Unknown device", failure)
        UserSession.setDeviceId("device-1")
        click(visitorLogin.findViewById(R.id.tv_visitor))
        // takeIf yields null unless the IM password begins with "im-", so assertNotNull checks
        // that prefix.
        assertNotNull(UserSession.imPassword.takeIf { it.startsWith("im-") })
        assertEquals("Visitor", UserSession.nickname)
        assertTrue(UserSession.userId >= 900_000)
        assertTrue(visitorLogin.isFinishing)
    }
}
