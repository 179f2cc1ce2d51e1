/*
 * Starts the app's libraries and services at launch and keeps the state they share. initApp runs
 * first: it sets the shared context, installs CrashHandler, starts MMKV and the database, and
 * restores a logged-in user. It calls init only after the privacy dialog has been agreed. init
 * registers lifecycle callbacks and records the Application, then sets the base URL, user agent
 * and HTTP interceptors. It starts the event hub and Bugly only in the main process, then the
 * startup tasks, cache folders, Rx error handler, players, Umeng, QQ, share platforms and
 * ShareTrace. channelName turns ChannelType into a tag that both the Bugly channel and the user
 * agent use.
 */
package com.live.voice_room.app

import android.app.Application
import android.content.Context
import channel.ChannelType
import cn.net.shoot.sharetracesdk.ShareTrace
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.tencent.tauth.Tencent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import common.ProcessHelper
import app.link.UserSession
import core.AppContextHolder
import db.DbInitializer
import events.AppEventHub
import http.PluginManager
import net.fenroto.HeaderInterceptor
import interceptor.LogInterceptor
import interceptor.TokenInterceptor
import startup.InitTask
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager
import app.util.AppUtils
import utils.FileDirs
import utils.InitHelper
import app.util.Logger
import app.util.PreferenceStore
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import io.reactivex.plugins.RxJavaPlugins

object AppInitializer {

    /**
     * registerLifecycle sets this to 1 when enabled is true and 0 otherwise, so the initApp path,
     * which passes false, leaves it at 0.
     */
    @JvmStatic
    var debugLevel = 0
    @JvmStatic
    var enabled = false

    /** The Application that init last ran for: one per process. */
    var initializedApp: Application? = null
        private set

    /**
     * The enabled flag only reaches debugLevel through registerLifecycle.
     */
    fun init(context: Context, enabled: Boolean = true) {
        val app = context.applicationContext
        // The cast throws ClassCastException if applicationContext is not an Application.
        registerLifecycle(app as Application, enabled)
        initializedApp = app
        // Runs in every process, unlike the main-process block below.
        initServices(context)

        // Secondary processes skip the event hub and Bugly.
        if (ProcessHelper.isMainProcess(context)) {
            initPlugins(context)

            initBugly(context)
        }

        InitTask.run(context)
        // Every init writes an empty string to the "ip" preference.
        PreferenceStore.getInstance().put("ip", "")

        // Both calls share one try, so an exception from InitHelper.init skips createCacheDirs but
        // lets startup go on.
        try {
            InitHelper.init(context)
            createCacheDirs()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With no handler set, RxJava sends undeliverable errors to the thread's
        // uncaught-exception handler, which here is CrashHandler and would end the process.
        RxJavaPlugins.setErrorHandler { handleRxError(it) }

        //第三方库
        initPlayers()

        initUmeng(context)

        initTencent()

        initPlatformConfig()
        initShareTrace(context.applicationContext as Application)

        onPostInit()
    }

    /**
     * The checks run in order and the first true one wins, so if isVoice is false and isSpecial is
     * true the result is "APP-A-S-V"; when no type matches, the result is the same tag as voice.
     */
    val channelName: String
        get() {
            val type = ChannelType
            return when {
                type.isVoice() -> "APP-A-V"
                type.isSpecial() -> "APP-A-S-V"
                type.isMic() -> "APP-A-M-V"
                type.isVideo() -> "APP-A-V-V"
                type.isOffline() -> "APP-A-O-V"
                type.isHall() -> "APP-A-H-V"
                type.isTeam() -> "APP-A-T-V"
                else -> "APP-A-V"
            }
        }

    /**
     * Each call registers another callbacks object and nothing here removes it, so init should run
     * once per process.
     */
    fun registerLifecycle(application: Application, enabled: Boolean) {
        debugLevel = if (enabled) 1 else 0
        application.registerActivityLifecycleCallbacks(AppInitializerLifecycleCallbacks())
    }


    /**
     * The device ID is set only when UserSession has a non-empty one; otherwise Bugly uses its
     * own. The channel becomes "release-" plus channelName, for example "release-APP-A-V".
     */
    fun initBugly(context: Context) {
        val deviceId = UserSession.deviceId
        val strategy = CrashReport.UserStrategy(context)
        if (deviceId.isNotEmpty()) {
            strategy.deviceID = deviceId
        }
        strategy.appChannel = "release-$channelName"
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy)
        CrashReport.setUserId(UserSession.userId.toString())
    }


    fun initServices(context: Context) {
        AppContextHolder.init(
            context,
            AppContextHolder.Builder()
                .setBaseUrl(unnamed.ApiConfig.apiUrl)
        )
        // There is no separator, so channel "APP-A-V" and version "1.2.0" give "APP-A-V1.2.0".
        AppContextHolder.userAgent = channelName + AppUtils.getVersionName(context)

        // The interceptors reach PluginManager in this list order: header, token, log.
        val list = listOf(
            HeaderInterceptor(),
            TokenInterceptor(),
            LogInterceptor()
        )
        PluginManager.getInstance().register(list)
    }


    fun initPlugins(context: Context) {
        AppEventHub.init(context)
    }


    /**
     * Logs and prints the error without rethrowing it, so the process keeps running.
     */
    fun handleRxError(e: Throwable) {
        Logger.log("RxJavaPlugins.setErrorHandler: " + e.message)
        e.printStackTrace()
    }

    /**
     * Each path is passed to FileDirs, and every parent folder comes before its children in the
     * list.
     */
    fun createCacheDirs() {
        FileDirs.createDir("/patch")
        FileDirs.createDir("/vLive")
        FileDirs.createDir("/vLive/mediaCache/voice")
        FileDirs.createDir("/vLive/mediaCache/video")
        FileDirs.createDir("/vLive/record")
        FileDirs.createDir("/vLive/record/download/")
        FileDirs.createDir("/vLive/record/download")
        FileDirs.createDir("/vLive/localData/img")
    }

    /**
     * 初始化ShareTrace
     * @param context 建议使用ApplicationContext，避免传递Activity Context导致内存泄漏
     */
    fun initShareTrace(context: Application) {
        // ShareTrace is not initialized when InitHelper reports the context as already
        // initialized.
        if (InitHelper.isInitialized(context)) return
        ShareTrace.init(context)
    }

    /**
     * 初始化qq相关类
     */
    fun initTencent() {
        Tencent.setIsPermissionGranted(true)
    }

    /**
     * 初始化友盟模块
     */
    fun initUmeng(context: Context) {
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    /**
     * 友盟第三方配置
     */
    fun initPlatformConfig() {
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        PlatformConfig.setWXFileProvider("com.nanjg.nfgy.fileprovider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        PlatformConfig.setQQFileProvider("com.nanjg.nfgy.fileprovider")
    }

    fun onPostInit() {
    }

    fun initPlayers() {
        // Classes are registered, not instances, and the GSY factories create the player and cache
        // managers from them.
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        CacheFactory.setCacheManager(ExoPlayerCacheManager::class.java)
    }

    /**
     * The crash handler goes in right after the context is set, so failures in MMKV, the database
     * or init reach it.
     */
    fun initApp(context: Application) {
        AppContextHolder.context = context

        // 使用自定义的Crash Handler
        CrashHandler.instance.init(context)

        // 第三方初始化
        MMKV.initialize(context)

        DbInitializer.init(context)

        // A stored login's user is read back, so the session has its current user after a restart.
        if (UserSession.isLoggedIn) UserSession.currentUser = UserSession.loadUserInfo()

        // Until the user agrees, initApp starts none of the SDKs that init starts.
        if (UserPrivatePermissionDialog.isAgreed()) {
            init(context, false)
        }
    }
}
