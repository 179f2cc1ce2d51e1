/*
 * Checks under Robolectric that app start installs the crash handler, the HTTP client with its
 * interceptors, the database and the Rx error handler, and that requests, Rx helpers, the network
 * checker and the user session behave as the app expects. A StubServer is started before the class
 * and again for each instance, and the instance handle is used to read the last request and the
 * server's URLs. Requests are built by RetrofitClient from the small SessionApi interface and
 * observed through ApiObserver by the call helper, which turns the callbacks into a pair.
 * UserSession, AppContextHolder and ActivityHolder are process-wide singletons shared by all
 * tests, so clear finishes every open activity before each test.
 */
package com.live.voice_room

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.link.LogoutListener
import app.link.UserSession
import com.live.voice_room.app.CrashHandler
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.dialog.ToLoginDialog
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import core.AppContextHolder
import event.EventBusHelper
import http.PluginManager
import http.RetrofitClient
import interceptor.LogInterceptor
import interceptor.TokenInterceptor
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import me.ActivityHolder
import net.ApiObserver
import net.fenroto.HeaderInterceptor
import net.prilatia.NetworkChecker
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import retrofit2.http.GET
import retrofit2.http.Header
import stubserver.StubServer
import utils.FileDirs
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeoutException

/**
 * Runs on the Robolectric runner, so the application and its start-up code are created before each
 * test method.
 */
@RunWith(RobolectricTestRunner::class)
class StartupSessionTest {

    /** The stand-in's session routes, called the way the app's *Api interfaces are. */
    interface SessionApi {
        /**
         * The sign given here is sent as the newSign header;
         * requestsCarryHeadersAndReachApiObserver then expects the token header to hold it twice
         * joined by a bar, so "sig" becomes "sig|sig".
         */
        @GET("session/user")
        fun user(@Header("newSign") sign: String): Single<UserInfo>

        /**
         * Sends no sign; the test expects this route to end in onError with code 1001 and the
         * message "login expired".
         */
        @GET("session/expired")
        fun expired(): Single<UserInfo>
    }

    /**
     * EventBus subscriber that keeps EventBusVo and LogoutListener posts in arrival order, so a
     * test can check both the count and the last event.
     */
    class Events {
        val got = mutableListOf<Any>()
        @Subscribe fun on(e: EventBusVo) { got.add(e) }
        @Subscribe fun on(e: LogoutListener) { got.add(e) }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun server() {
            // Starts the server before any test instance exists, so the start-up checks see it
            // running.
            StubServer.start()
        }
    }

    /**
     * Per-instance handle, used for lastRequest and secureUrl in the assertions.
     */
    private val server = StubServer.start()

    @Before
    fun clear() {
        // ActivityHolder outlives each test, so activities left by an earlier test are finished
        // here and cannot count as the one in front.
        ActivityHolder.getInstance().finishAll()
    }

    /** Calls the API; records what reached onSuccess / onError. */
    private fun call(single: Single<UserInfo>): Pair<UserInfo?, HttpErrorException?> {
        var ok: UserInfo? = null
        var err: HttpErrorException? = null
        single.subscribe(object : ApiObserver<UserInfo>() {
            override fun onSuccess(t: UserInfo) { ok = t }
            override fun onError(e: HttpErrorException) { err = e }
        })
        // Returns straight after subscribing, so a result is only seen when the Single signals on
        // the calling thread; if it signals later, both values are still null.
        return ok to err
    }

    /**
     * Builds a new proxy on each call, so the test that changes AppContextHolder.baseUrl has it
     * picked up by the next request.
     */
    private fun api() = RetrofitClient.create(SessionApi::class.java)

    @Test
    fun appStartInstallsServicesAndClient() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler())
        assertEquals(System.getProperty("api.url"), AppContextHolder.baseUrl)
        assertEquals("APP-A-V1.0", AppContextHolder.userAgent)
        // Compares classes in order: header interceptor first, then token, then logging.
        assertEquals(listOf(HeaderInterceptor::class, TokenInterceptor::class, LogInterceptor::class),
            PluginManager.getInstance().getClient().interceptors.map { it::class })
        assertTrue(events.AppEventHub.isInitialized())
        // The download folder sits under FileDirs.root() and must already exist after start.
        assertTrue(File(FileDirs.root(), "vLive/record/download").isDirectory)
        assertNotNull(RxJavaPlugins.getErrorHandler())
        assertTrue(UserSession.deviceId.isNotEmpty())
        assertSame(app, AppContextHolder.context)
        assertTrue(com.live.voice_room.bussness.db.AppDatabase.getInstance(app).isOpen)
    }

    @Test
    fun crashIsReportedOnceIn10sAndFinishesActivities() {
        val activity = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        // A TimeoutException on a thread named FinalizerWatchdogDaemon must be ignored: the
        // activity stays open and nothing is logged, since the crash count below is 1 after just
        // one more crash.
        CrashHandler.instance.uncaughtException(Thread("FinalizerWatchdogDaemon"), TimeoutException())
        assertFalse(activity.isFinishing)

        val crashes = { ShadowLog.getLogsForTag("VoiceRoom-crash").size }
        // If the handler calls System.exit, the call becomes a SecurityException here instead of
        // ending the test JVM; checkPermission allows everything else so the rest of the handler
        // still runs.
        val exit = object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission?) {}
        }
        System.setSecurityManager(exit)
        try {
            CrashHandler.instance.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } catch (expected: SecurityException) {
        } finally {
            // Restored in finally so the exit guard never stays installed for later tests.
            System.setSecurityManager(null)
        }
        assertTrue(activity.isFinishing)
        assertEquals(1, crashes())
        // A second report right after the first adds no log entry, so the count stays at 1.
        CrashHandler.instance.reportCrash(IllegalStateException("again"))
        assertEquals(1, crashes())
    }

    @Test
    fun requestsCarryHeadersAndReachApiObserver() {
        UserSession.setDeviceId("dev-1")
        val (user, none) = call(api().user("sig"))
        assertEquals(1001L, user!!.id)
        assertEquals(null, none)
        val sent = server.lastRequest()
        // The token header is derived from the newSign header sent by SessionApi.user.
        assertEquals("sig|sig", sent.header("token"))
        assertEquals("dev-1", sent.header("deviceId"))
        // The rd header must parse as a positive number.
        assertTrue(sent.header("rd")!!.toLong() > 0)
        assertTrue(sent.header("User-Agent")!!.contains("; Android "))

        val (_, refused) = call(api().expired())
        assertEquals(1001, refused!!.code)
        assertEquals("login expired", refused.message)

        // ServerSocket(0) takes a free port and use closes it straight away, so nothing is
        // listening there.
        val closed = ServerSocket(0).use { it.localPort }
        // The next request goes to that closed port and cannot connect; ApiObserver is expected to
        // report it as code -1.
        AppContextHolder.baseUrl = "http://127.0.0.1:$closed/app/"
        val (_, failed) = call(api().expired())
        assertEquals(-1, failed!!.code)
    }

    @Test
    fun rxTransformersDisposeOnDestroy() {
        val controller = Robolectric.buildActivity(LoginMainActivity::class.java).setup()
        val disposed = mutableListOf<String>()
        // Never-completing Singles end only by disposal, so doOnDispose records exactly which
        // scope disposed them.
        Single.never<Int>().doOnDispose { disposed.add("current") }
            .`as`(RxTransformers.autoDisposeCurrent()).subscribe()
        Single.never<Int>().doOnDispose { disposed.add("owner") }
            .`as`(RxTransformers.autoDisposeFor(controller.get())).subscribe()
        var got = 0
        // singleTransformer may deliver on the main thread, so the loop idles the main looper for
        // up to 3 seconds until the value 7 arrives.
        Single.just(7).compose(RxTransformers.singleTransformer()).subscribe { v -> got = v }
        val until = System.currentTimeMillis() + 3000
        while (got == 0 && System.currentTimeMillis() < until) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, got)
        assertTrue(disposed.isEmpty())
        // Destroying the activity must dispose both streams: one bound to the current activity,
        // one bound to this activity by name.
        controller.pause().stop().destroy()
        // Sorted because the two disposals may happen in either order.
        assertEquals(listOf("current", "owner"), disposed.sorted())
        // With no HActivity in front, a stream still runs, bound to no scope.
        Single.just(8).`as`(RxTransformers.autoDisposeCurrent()).subscribe { v -> got = v }
        assertEquals(8, got)
    }

    @Test
    fun networkCheckerReportsStateAndToasts() {
        val result = mutableListOf<String>()
        val callback = object : NetworkChecker.NetworkCallback {
            override fun onAvailable() { result.add("available") }
            override fun onUnavailable() { result.add("unavailable") }
        }
        // Robolectric's default active network is connected, so this first check reports
        // available.
        NetworkChecker.checkNetwork(callback)
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info the second check reports unavailable, and the checker also
        // shows the connection toast.
        shadowOf(cm).setActiveNetworkInfo(null)
        NetworkChecker.checkNetwork(callback)
        assertEquals(listOf("available", "unavailable"), result)
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun userSessionStoresLogsInAndOut() {
        // Registered before any session change so the logout event is captured; unregistered in
        // finally.
        val events = Events().also { EventBusHelper.getInstance().register(it) }
        try {
            val id = UserSession.deviceId
            // Two reads must give the same device id.
            assertEquals(id, UserSession.deviceId)

            // Stores the user returned by the session/user route, user 1001.
            UserSession.saveUser(call(api().user("s")).first!!)
            assertTrue(UserSession.isLoggedIn)
            assertEquals("tok-123", UserSession.getToken())
            assertEquals(1001L, UserSession.userId)
            assertEquals(88001L, UserSession.numNewId)
            // The stored avatar path is expected to be prefixed with the server's secure URL,
            // giving secureUrl() + "web/img/avatar.png".
            assertEquals(server.secureUrl() + "web/img/avatar.png", UserSession.headImgUrl)
            assertEquals(6, UserSession.wealthLevel)
            assertEquals(3, UserSession.getNobleType())
            assertEquals(1, UserSession.loadUserInfo().cardStatus)
            assertTrue(UserSession.isJuvenileModeOpen() && UserSession.isExistJuvenileModePass)
            // 2,400,000 ms is 40 minutes.
            assertEquals(2_400_000L, UserSession.juvenileModeDuration)
            assertEquals("22-6", UserSession.getJuvenileModeNightTime())
            assertEquals(server.secureUrl() + "web/img/liang.png", UserSession.redNameIcon)
            assertTrue(UserSession.requireLogin())

            // Clearing resets login, token and juvenile mode, with -1 as the empty duration, and
            // posts exactly one LogoutListener.
            UserSession.clearUserData()
            assertFalse(UserSession.isLoggedIn)
            assertEquals("", UserSession.getToken())
            assertFalse(UserSession.isJuvenileModeOpen())
            assertEquals(-1L, UserSession.juvenileModeDuration)
            assertTrue(events.got.single() is LogoutListener)

            // With a plain AppCompatActivity in front, requireLogin returns false and, once the
            // looper runs, that activity shows a ToLoginDialog as its only fragment.
            val other = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            assertFalse(UserSession.requireLogin())
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(other.supportFragmentManager.fragments.single() is ToLoginDialog)

            // With LoginMainActivity in front, showLoginIfNeeded posts an EventBusVo of type 10002
            // as the last event.
            Robolectric.buildActivity(LoginMainActivity::class.java).setup()
            UserSession.showLoginIfNeeded()
            assertEquals(10002, (events.got.last() as EventBusVo).type)
        } finally {
            EventBusHelper.getInstance().unregister(events)
        }
    }
}
