/*
 * Covers the web page container H5Activity and its JsBridge, deep-link routing through
 * DeepLinkHandler, and push routing through PushNavigator and the JPush receiver, all under
 * Robolectric with native graphics. Pages load from the StubServer's web/ path, and most checks
 * read the next activity intent started on the application, or events posted to EventBus,
 * LiveEventBus and JsBridge.actionEvent. login stores user 1001 with token tok-1 in UserSession,
 * and reset unregisters the EventBus subscriber and tears down LiveRoomManager after every test.
 * Push tests send broadcasts to the app's own package and use follow to run the launcher and main
 * screen until a different screen is started.
 */
package com.live.voice_room

import android.app.Activity
import android.app.Application
import android.app.ActivityManager
import android.content.ComponentName
import cn.jpush.android.service.JPushMessageReceiver
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.login.dialog.ToLoginDialog
import com.live.voice_room.main.view.fragment.LiveCenterFragment
import org.junit.Assert.assertNotNull
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import app.link.DeepLinkHandler
import app.link.UserSession
import app.util.LiveEventBus
import app.util.PreferenceStore
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.CommonWebViewDialog
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SplashActivity
import com.live.voice_room.main.view.fragment.MainRankPagerFragment
import com.nanjg.nfgy.R
import com.privador.library.ui.common.H5Activity
import com.privador.library.ui.common.web.JsDataVo
import com.privador.library.widget.titlebar.TitleBar
import event.EventBusHelper
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import push.notify.PushNavigator
import stubserver.StubServer
import utils.FileDirs
import web.bridge.JsBridge
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebLinkPushTest {

    /**
     * Base of the web pages served by the StubServer; each page path is appended to it.
     */
    private val web = StubServer.start().baseUrl() + "web/"
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Payment events land here in arrival order, so a test can compare the whole sequence.
     */
    private val events = mutableListOf<Any>()
    private val subscriber = object {
        @Subscribe fun on(e: H5Activity.PayResult) { events += e }
        @Subscribe fun on(e: H5Activity.ActivityPay) { events += e }
    }

    @After
    fun reset() {
        // Runs after every test, so the subscriber never carries over to a later test.
        EventBusHelper.getInstance().unregister(subscriber)
        // Clears room state such as the room id set by
        // commonParamsKeepGivenValuesAndAddTheRoomWhenInOne.
        LiveRoomManager.getInstance().onDestroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Robolectric removes each started intent as it is read, so every call gives the next one once
     * and null when none is left; asserting null means nothing was started since the last read.
     */
    private fun next(): Intent? = shadowOf(app).nextStartedActivity
    private fun h5(url: String) = Robolectric.buildActivity(H5Activity::class.java, Intent().putExtra("url", url)).setup().get()
    private val Activity.webview get() = findViewById<WebView>(R.id.webview)
    /**
     * A user with only id 1001 and token tok-1, enough for UserSession to count as logged in.
     */
    private fun login() = UserSession.saveUser(UserInfo().apply { id = 1001; token = "tok-1" })
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun h5PageLoadsFromTheStandInWithTheAppUserAgentAndShowsTheTitle() {
        val host = main()
        // Starts the page from a main screen, then builds H5Activity from the intent that call
        // started.
        H5Activity.start(host, web + "pages/level.html")
        val page = Robolectric.buildActivity(H5Activity::class.java, next()).setup().get()
        val webview = page.webview
        assertEquals(web + "pages/level.html", shadowOf(webview).lastLoadedUrl)
        val agent = webview.settings.userAgentString
        // The user agent must end in "(Phone:…,Android:<number>)" after a name and a slash.
        assertTrue(agent, agent.matches(Regex(".+/.*\\(Phone:.*,Android:\\d+\\)")))
        // Pages on the server's host get the JsBridge under the name h5VShowJsObj.
        assertTrue(shadowOf(webview).getJavascriptInterface("h5VShowJsObj") is JsBridge)
        // Robolectric's WebView does not fetch pages, so the test fetches the HTML itself with the
        // same user agent and feeds the page title to the chrome client.
        val conn = URL(shadowOf(webview).lastLoadedUrl).openConnection() as HttpURLConnection
        conn.setRequestProperty("User-Agent", agent)
        val html = conn.inputStream.bufferedReader().readText()
        val title = Regex("<title>(.*)</title>").find(html)!!.groupValues[1]
        shadowOf(webview).webChromeClient.onReceivedTitle(webview, title)
        val titleBar = page.findViewById<TitleBar>(R.id.titleBar)
        assertEquals(View.VISIBLE, titleBar.visibility)
        // The title bar's children are TextViews, and one of them must show "Level".
        assertTrue((0 until titleBar.childCount).any { (titleBar.getChildAt(it) as TextView).text == "Level" })
    }

    @Test
    fun h5PaymentAndCloseUrlsFinishAndPostTheirEventsOtherSchemesGoOut() {
        EventBusHelper.getInstance().register(subscriber)
        fun open(url: String): H5Activity {
            val page = h5(web + "pages/level.html")
            // Every URL here must be claimed by the page's client, which is why open asserts true.
            assertTrue(shadowOf(page.webview).webViewClient.shouldOverrideUrlLoading(page.webview, url))
            return page
        }
        // Close and payment URLs finish the page; the five URLs give four events in order, and the
        // payment one carries its decoded mess value "hello you".
        assertTrue(open("mengying://close").isFinishing)
        assertTrue(open("mengyinggxmy://paypalnotify?code=1").isFinishing)
        assertTrue(open("mengying://paypalnotify?code=0").isFinishing)
        assertTrue(open("mengying://codapaynotify").isFinishing)
        assertTrue(open("mengying://payment?t=tk&money=9.9&id=3&mess=hello%20you").isFinishing)
        // None of these URLs starts another activity.
        assertNull(next())
        assertEquals(listOf(H5Activity.PayResult(0), H5Activity.PayResult(1), H5Activity.PayResult(2),
            H5Activity.ActivityPay("tk", "9.9", "3", "hello you")), events)
        // An unknown scheme goes out as an ACTION_VIEW intent and the page stays open.
        val page = open("weixin://pay?x=1")
        assertFalse(page.isFinishing)
        assertEquals(Intent.ACTION_VIEW, next()!!.action)
        // A page on the server's own host is handled in place and starts nothing.
        open(web + "pages/inviteFriend.html")
        assertNull(next())
        // Once a foreign host is loaded, the page no longer carries the bridge.
        assertNull(shadowOf(open("http://example.org/").webview).getJavascriptInterface("h5VShowJsObj"))
    }

    @Test
    fun h5WithAlphaBackgroundHidesTheTitleBarAndTheChooserHandsThePickedImageBack() {
        // background=alpha in the URL fragment hides the title bar.
        val page = h5(web + "pages/inviteFriend.html#/index?background=alpha")
        assertEquals(View.GONE, page.findViewById<TitleBar>(R.id.titleBar).visibility)
        var picked: Array<Uri>? = null
        // Minimal chooser parameters: open mode, images only, no capture.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        assertTrue(shadowOf(page.webview).webChromeClient.onShowFileChooser(page.webview, ValueCallback { picked = it }, params))
        val chooser = shadowOf(app).nextStartedActivityForResult
        val get = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", get.action to get.type)
        val image = Uri.parse("content://media/external/images/1")
        // Returning RESULT_OK with an image Uri must hand an array holding just that Uri to the
        // page's callback.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), picked!!.toList())
    }

    @Test
    fun jsBridgeAnswersThePageAndPostsNavigationEvents() {
        UserSession.setDeviceId("dev-9")
        login()
        // getAppLanguage reads app_language from the app_prefs preferences, so it returns "ar"
        // here.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("app_language", "ar").commit()
        val page = h5(web + "pages/inviteFriend.html")
        val bridge = shadowOf(page.webview).getJavascriptInterface("h5VShowJsObj") as JsBridge
        // The first-visit flag starts true and keeps the value set through the bridge.
        assertTrue(bridge.isFirstGoH5StartAct())
        bridge.setFirstGoH5StartAct(false)
        assertFalse(bridge.isFirstGoH5StartAct())
        assertEquals("tok-1" to "dev-9", bridge.getUserToken() to bridge.getDeviceId())
        assertEquals("ar", bridge.getAppLanguage())

        // A PNG data URI is saved as one file under vLive/localData/img, followed by the success
        // toast.
        bridge.saveQrCodeImg("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC")
        assertEquals(app.getString(R.string.save_succeeded), ShadowToast.getTextOfLatestToast())
        assertEquals(1, File(FileDirs.root(), "/vLive/localData/img").listFiles()!!.size)
        // A string without the data-URI prefix gives the failure toast.
        bridge.saveQrCodeImg("bm90IGFuIGltYWdl")
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())

        // openBrowser starts a view intent carrying the given URL.
        bridge.openBrowser("https://example.org/x")
        assertEquals(Uri.parse("https://example.org/x"), next()!!.data)

        val got = mutableListOf<JsDataVo>()
        val bus = LiveEventBus.get().with("js_interface", JsDataVo::class.java)
        val observer = Observer<JsDataVo> { got += it }
        bus.observeForever(observer)
        // LiveData hands its current value to a new observer, so anything left by earlier tests is
        // dropped before counting.
        got.clear()
        val actions = mutableListOf<Int>()
        val actionObserver = Observer<Int> { actions += it }
        JsBridge.actionEvent.observeForever(actionObserver)
        actions.clear()
        // Each bridge call is an extension lambda, run with a looper idle after it so posted work
        // finishes before the next call.
        listOf<JsBridge.() -> Unit>({ openLiveRoom("12") }, { openUserCenter("33") }, { openLiveRoomType("5", 2) },
            { openGiftDialog(7) }, { showH5ActivityDialog("https://p") }, { hideSignView() }, { openRechargeOnlyPage() },
            { openLiveRoom("") }, { showLoginDialog() }, { openLoginPage() }, { openOnlyRechargeAct() },
            { openVideoHomePage() }, { openRechargeAct() }).forEach { bridge.it(); idle() }
        bus.removeObserver(observer)
        JsBridge.actionEvent.removeObserver(actionObserver)
        // Thirteen calls give eleven bus entries and one action event, so not every call posts to
        // the bus; the list follows call order.
        assertEquals(listOf(JsDataVo(1112, 12, 1, ""), JsDataVo(1113, 33, 1, ""), JsDataVo(1119, 5, 2, ""),
            JsDataVo(1120, 0, 7, ""), JsDataVo(1121, 0, 1, "https://p"), JsDataVo(1118, 0, 1, ""), JsDataVo(1116, 0, 1, ""),
            JsDataVo(1114, 0, 1, ""), JsDataVo(1115, 0, 1, ""), JsDataVo(1116, 0, 1, ""), JsDataVo(1117, 0, 1, "")), got)
        assertEquals(listOf(1111), actions)
        // One of the calls also finishes the page.
        assertTrue(page.isFinishing)
    }

    /**
     * Routes the URL from a new main screen; returns null when nothing was started, and otherwise
     * requires LiveNewActivity and returns its start config.
     */
    private fun room(url: String): LiveStartConfigBuilder? {
        DeepLinkHandler.handleUrl(main(), url)
        val intent = next() ?: return null
        assertEquals(LiveNewActivity::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra("liveStartConfigBuilder") as LiveStartConfigBuilder
    }

    @Test
    fun deepLinksOpenRoomUserVideoTabDressAndWebPages() {
        val cases = mapOf("jinli" to 2, "longhu" to 1, "adLove" to 3, "other" to 0)
        // The ac parameter picks the action: jinli 2, longhu 1, adLove 3, anything else 0, always
        // for room 12.
        cases.forEach { (ac, action) -> assertEquals(12L to action, room("hihi:enterRoom?id=12&ac=$ac")!!.let { it.roomId to it.action }) }
        assertEquals(0, room("hihi:enterRoom?id=15")!!.action)
        // A room id of 0, a negative id or a non-number opens nothing.
        assertNull(room("hihi:enterRoom?id=0&ac=jinli"))
        assertNull(room("hihi:enterRoom?id=-1"))
        assertNull(room("hihi:enterRoom?id=x"))

        val host = main()
        // Opening a user needs a login: nothing starts before login, and afterwards
        // UserMainActivity opens with userId 33.
        DeepLinkHandler.handleUrl(host, "hihi:enterUser=33")
        assertNull(next())
        login()
        DeepLinkHandler.handleUrl(host, "hihi:enterUser=33")
        assertEquals(33L, next()!!.also { assertEquals(UserMainActivity::class.java.name, it.component!!.className) }.getLongExtra("userId", 0))

        val fm = host.supportFragmentManager
        // Tab index 2 shows MainRankPagerFragment; hihi:video on a main screen then hides it and
        // shows another fragment.
        host.findViewById<RadioGroup>(R.id.rg_main_tabs).getChildAt(2).performClick()
        fm.executePendingTransactions()
        assertFalse(fm.fragments.single { it is MainRankPagerFragment }.isHidden)
        DeepLinkHandler.handleUrl(host, "hihi:video")
        fm.executePendingTransactions()
        assertTrue(fm.fragments.single { it is MainRankPagerFragment }.isHidden)
        assertFalse(fm.fragments.first { it !is MainRankPagerFragment }.isHidden)
        // With the application as context there is no screen to switch, so hihi:video starts
        // MainActivity.
        DeepLinkHandler.handleUrl(app, "hihi:video")
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)

        DeepLinkHandler.handleUrl(host, "hihi:enterDecoration")
        assertEquals(PersonalizedDressActivity::class.java.name, next()!!.component!!.className)

        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("app_language", "ar").commit()
        DeepLinkHandler.handleUrl(host, web + "pages/level.html")
        val page = next()!!
        assertEquals(H5Activity::class.java.name, page.component!!.className)
        // Plain web URLs open in H5Activity with userid, la from the stored language, version and
        // appChannel appended.
        assertEquals(web + "pages/level.html?userid=1001&la=ar&version=3000000&appChannel=voice", page.getStringExtra("url"))

        DeepLinkHandler.handleUrl(host, web + "pages/level.html?pageType=1")
        // pageType=1 opens the page in a CommonWebViewDialog instead of starting an activity.
        assertTrue((ShadowDialog.getLatestDialog() as CommonWebViewDialog).url.startsWith(web + "pages/level.html?pageType=1&userid=1001"))
        assertNull(next())

        // The * placeholder is replaced with the user id; with the third argument 2 the URL goes
        // out as ACTION_VIEW.
        DeepLinkHandler.handleUrl(host, "https://example.org/p?userid=*", 2)
        assertEquals(Intent.ACTION_VIEW to "https://example.org/p?userid=1001", next()!!.let { it.action to it.dataString })
    }

    @Test
    fun commonParamsKeepGivenValuesAndAddTheRoomWhenInOne() {
        login()
        // Puts the app in room 5 whose owner has userId 9.
        LiveRoomManager.getInstance().init(2, 5)
        LiveRoomManager.getInstance().roomInfo = com.live.voice_room.bussness.live.data.bean.LiveRoomInfo().apply { userId = 9 }
        // Given la=fr is kept and userId=* becomes 1001; version and appChannel are added, and
        // since a room is open aid=9 and roomId=5 come in too.
        assertEquals("https://h/x.html?userId=1001&la=fr&version=3000000&aid=9&roomId=5&appChannel=voice",
            DeepLinkHandler.processUrl("https://h/x.html?userId=*&la=fr"))
        // A null URL gives an empty string.
        assertEquals("", DeepLinkHandler.processUrl(null))
    }

    @Test
    fun pushIntentFollowsItsPriorityInForegroundAndBackground() {
        val host = main()
        // Starts with every push extra set, then each step removes the one that won, walking the
        // priority order.
        val all = Intent().putExtra("linkUrl", web + "pages/level.html").putExtra("transferType", 3)
            .putExtra("jpush_h5url", web + "pages/inviteFriend.html").putExtra("jpush_roomId", "12")
            .putExtra("jpush_userId", "77").putExtra("jpush_nickName", "Ann").putExtra("to_recharge_masonry_new_activity", "1")
        // Routes the intent as a background tap and returns whatever was started, or null.
        fun bg(intent: Intent, allowRoom: Boolean = true): Intent? {
            PushNavigator.handleNotificationIntent(host, intent, allowRoomJump = allowRoom); return next()
        }
        assertEquals(H5Activity::class.java.name, bg(all)!!.component!!.className)
        // Intent(all) is a copy, so the changed transferType and linkUrl do not leak into later
        // steps; removeExtra, by contrast, changes all itself.
        assertEquals(LiveNewActivity::class.java.name, bg(Intent(all).putExtra("transferType", 1).putExtra("linkUrl", "hihi:enterRoom?id=4"))!!.component!!.className)
        // transferType 2 sends the link out as view data.
        assertEquals(Uri.parse(web), bg(Intent(all).putExtra("transferType", 2).putExtra("linkUrl", web))!!.data)
        all.removeExtra("linkUrl")
        assertEquals(web + "pages/inviteFriend.html", bg(all)!!.getStringExtra("url"))
        all.removeExtra("jpush_h5url")
        assertEquals(12L, (bg(all)!!.getSerializableExtra("liveStartConfigBuilder") as LiveStartConfigBuilder).roomId)
        // With room jumps not allowed, a room id alone starts nothing.
        assertNull(bg(all, allowRoom = false))
        all.removeExtra("jpush_roomId")
        assertEquals("77" to "Ann", bg(all)!!.let { it.getStringExtra("userId") to it.getStringExtra("nickName") })
        all.removeExtra("jpush_userId")
        // With only the recharge flag left, a logged-out user gets LoginMainActivity and a
        // logged-in user the recharge screen.
        assertEquals(LoginMainActivity::class.java.name, bg(all)!!.component!!.className)
        login()
        assertEquals(RechargeMasonryNewActivity::class.java.name, bg(all)!!.component!!.className)
        all.removeExtra("to_recharge_masonry_new_activity")
        assertNull(bg(all))

        // In the foreground the push goes to MainActivity with its extras, and MainActivity then
        // opens the chat.
        PushNavigator.handleNotificationIntent(host, Intent().putExtra("jpush_userId", "77").putExtra("jpush_nickName", "Ann"), isForeGround = true)
        val toMain = next()!!
        assertEquals(MainActivity::class.java.name to "77", toMain.component!!.className to toMain.getStringExtra("jpush_userId"))
        Robolectric.buildActivity(MainActivity::class.java, toMain).setup()
        assertEquals(ChatNewActivity::class.java.name, next()!!.component!!.className)
        // Even an empty foreground intent opens MainActivity.
        PushNavigator.handleNotificationIntent(host, Intent(), isForeGround = true)
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
    }

    private fun push(action: String, json: String) {
        // Limited to the app's own package, with the JSON as the JPush extras; idle lets the
        // receiver run.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(JPushMessageReceiver.EXTRA_EXTRAS, json))
        idle()
    }

    /** Shows the launcher and the main screen that an intent opens, up to the screen they hand on to. */
    private fun follow(intent: Intent): Intent? {
        var next: Intent? = intent
        // Each splash or main screen is built from the intent that reached it, and its own next
        // start is followed until another screen, or nothing, comes next.
        while (next != null && next.component!!.className in listOf(SplashActivity::class.java.name, MainActivity::class.java.name)) {
            Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
            idle()
            next = next()
        }
        return next
    }

    @Test
    fun tappedNotificationOpensTheLauncherWhichOpensItsRoomUserOrPage() {
        // No activity is open, as when the app is not running.
        me.ActivityHolder.getInstance().finishAll()
        login()
        fun open(json: String): Intent {
            push(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED, json)
            return next()!!.also {
                assertEquals(SplashActivity::class.java.name, it.component!!.className)
                // The flag mask checks that NEW_TASK and CLEAR_TOP are both set on the launcher
                // intent.
                assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, it.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
        }
        // The userId=* placeholder is filled with 1001 by the time the web screen opens.
        assertEquals("https://h/a.html?userId=1001", follow(open("""{"linkUrl":"https://h/a.html?userId=*"}"""))!!.getStringExtra("url"))
        // A link without a placeholder is not passed on as jpush_h5url.
        assertNull(open("""{"linkUrl":"https://h/a.html"}""").extras?.getString("jpush_h5url"))
        // enteruserimmsg with sendNickname ends in a screen carrying userId 77 and nickName Ann.
        val chat = follow(open("""{"linkUrl":"hihi:enteruserimmsg=77","sendNickname":"Ann"}"""))!!
        assertEquals("77" to "Ann", chat.getStringExtra("userId") to chat.getStringExtra("nickName"))
        val room = follow(open("""{"linkUrl":"hihi:enterRoom=12"}"""))!!
        assertEquals(12L, (room.getSerializableExtra("liveStartConfigBuilder") as LiveStartConfigBuilder).roomId)
        // A negative room id is not passed on as jpush_roomId.
        assertNull(open("""{"linkUrl":"hihi:enterRoom=-3"}""").extras?.getString("jpush_roomId"))
    }

    @Test
    fun notificationArrivingInFrontOpensTheMainScreenOnItsVideoLink() {
        val video = """{"linkUrl":"hihi:video","transferType":1}"""
        // The app's own task stays listed while it is in the background; only its process tells.
        val manager = shadowOf(app.getSystemService(ActivityManager::class.java))
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, MainActivity::class.java); baseActivity = topActivity }
        manager.setTasks(listOf(task))
        fun arrive(importance: Int) {
            // Only the process importance changes between calls; the task list stays the same.
            manager.setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, 1, null).also { it.importance = importance }))
            push(JPushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, video)
        }
        // A cached process counts as background, so the arriving push starts nothing.
        arrive(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        assertNull(next())
        arrive(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        val toMain = next()!!
        // In the foreground the push starts MainActivity carrying its link and transfer type.
        assertEquals("hihi:video" to 1, toMain.getStringExtra("linkUrl") to toMain.getIntExtra("transferType", 0))
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // MainActivity acts on hihi:video by showing LiveCenterFragment.
        assertFalse(main.supportFragmentManager.fragments.single { it is LiveCenterFragment }.isHidden)
    }

    @Test
    fun webDialogClosesItselfAndItsPageCallsOpenRoomsUsersLoginRechargeAndTheGiftPanel() {
        login()
        // A main screen below this one, as a login or a push arriving in front stacks them: only the one in front acts.
        val below = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        val host = main()
        // pageType=1 shows the page in a CommonWebViewDialog on the host.
        DeepLinkHandler.handleUrl(host, web + "pages/level.html?pageType=1")
        val dialog = ShadowDialog.getLatestDialog() as CommonWebViewDialog
        val bridge = shadowOf(dialog.webView).getJavascriptInterface("h5VShowJsObj") as JsBridge
        // A foreign URL is left to the WebView, and the bridge is then removed from it.
        assertFalse(shadowOf(dialog.webView).webViewClient.shouldOverrideUrlLoading(dialog.webView, "http://example.org/"))
        assertNull(shadowOf(dialog.webView).getJavascriptInterface("h5VShowJsObj"))
        // closeH5Page dismisses only the dialog; the host keeps running.
        bridge.closeH5Page()
        idle()
        assertFalse(dialog.isShowing || host.isFinishing)

        // Each call must start one activity, read straight after idling.
        val opened = listOf<JsBridge.() -> Unit>({ openLiveRoom("2001") }, { openLiveRoomType("5", 2) }, { openUserCenter("33") },
            { openLoginPage() }, { openOnlyRechargeAct() }, { openRechargeAct() }).map { bridge.it(); idle(); next()!! }
        assertEquals(listOf(LiveNewActivity::class, LiveNewActivity::class, UserMainActivity::class, LoginMainActivity::class,
            RechargeMasonryNewActivity::class, RechargeMasonryNewActivity::class).map { it.java.name }, opened.map { it.component!!.className })
        val rooms = opened.take(2).map { it.getSerializableExtra("liveStartConfigBuilder") as LiveStartConfigBuilder }
        // openLiveRoom uses action 0; openLiveRoomType passes its action, 2.
        assertEquals(listOf(2001L to 0, 5L to 2), rooms.map { it.roomId to it.action })
        assertEquals(33L, opened[2].getLongExtra("userId", 0))
        bridge.showLoginDialog()
        idle()
        assertNotNull(host.supportFragmentManager.findFragmentByTag(ToLoginDialog::class.java.name))
        // Switch tabs first so openVideoHomePage has something to switch back from.
        host.findViewById<RadioGroup>(R.id.rg_main_tabs).getChildAt(2).performClick()
        bridge.openVideoHomePage()
        idle()
        assertFalse(host.supportFragmentManager.fragments.single { it is LiveCenterFragment }.isHidden)
        bridge.openUserCenter("2002")
        idle()
        assertEquals(2002L, next()!!.getLongExtra("userId", 0))
        // Bringing the older main screen forward starts no activity of its own.
        below.start().resume()
        idle()
        assertNull(next())

        val room = Robolectric.buildActivity(LiveNewActivity::class.java, opened[0]).setup().get()
        // A bridge made directly on a room screen opens the gift panel there, addressed to user 7.
        JsBridge(room).openGiftDialog(7)
        idle()
        assertEquals(7L, (room.supportFragmentManager.findFragmentByTag(GiftNewDialog::class.java.name) as GiftNewDialog).receiveUserId)
    }

    @Test
    fun aliasAndTagAreComputedAndStored() {
        // Before login the alias is empty and the tag is vvshow, and both still need syncing.
        assertEquals("" to "vvshow", PushNavigator.getUserIdAlias() to PushNavigator.getAppTag())
        assertTrue(PushNavigator.needsAliasUpdate() && PushNavigator.needsTagUpdate())
        login()
        // Login stores the alias 1001, after which it needs no update.
        assertEquals("1001", PushNavigator.getStoredAlias())
        assertFalse(PushNavigator.needsAliasUpdate())
        PushNavigator.syncTag()
        // syncTag stores the tag under jpush_tag, after which it needs no update.
        assertEquals("vvshow", PreferenceStore.getInstance().getString("jpush_tag"))
        assertFalse(PushNavigator.needsTagUpdate())
        // Clearing the alias makes it need an update again.
        PushNavigator.clearAlias()
        assertTrue(PushNavigator.needsAliasUpdate())
    }
}
