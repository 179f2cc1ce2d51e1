/*
 * Tests the app-update flow against a local stub server: UpdateManager fetches the response stored
 * under "GET app/update", then either reports to a callback, runs a hotfix check, or shows
 * UpdateDialog for a newer version. The dialog's button moves from download through progress to
 * install, with progress read from DownloadManager tasks and the task id kept in PreferenceStore
 * under "taskId". Each test edits the server's stored update response and gets the original back
 * after it. The last test checks that payment responses delivered to the pay entry screen become
 * PayEvents on the event bus.
 */
package com.live.voice_room

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.update.UpdateDialog
import app.update.UpdateManager
import app.util.PreferenceStore
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.main.data.bean.Update
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.wxapi.WXEntryActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.dialog.tips.TipsDialog
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import event.EventBusHelper
import hotfix.HotfixManager
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import pay.PayEvent
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    companion object {
        /** Before the app starts, so that it takes the stand-in's address. */
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * Gives access to the server's response map and base URL.
     */
    private val server = StubServer.start()
    /**
     * The original update response, kept so that each test can overwrite it freely.
     */
    private lateinit var saved: JsonElement
    private val app get() = RuntimeEnvironment.getApplication()
    private val downloads get() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Read before every test and written back after it, because the tests replace or remove this
     * entry.
     */
    @Before fun keep() { saved = server.data["GET app/update"]!! }
    @After fun restore() { server.data["GET app/update"] = saved }

    private fun serve(versionNum: Long, url: String, forced: Int = 0, hotUser: String = "-1", hot: Int = 0) {
        server.data["GET app/update"] = JsonParser.parseString(Gson().toJson(mapOf("versionNum" to versionNum, "version" to "3.1.0",
            "describe" to "Faster rooms&brep;New gifts", "downloadUrl" to url, "forciblyUpdate" to forced,
            "hotVersionNum" to hot, "hotUserId" to hotUser)))
    }

    /**
     * Same polling pattern as waitFor, limited to 5 s.
     */
    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(done())
    }

    /**
     * With storage already granted, tapping update goes straight to the download without a
     * permission prompt.
     */
    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun UpdateDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Calls the dialog's click handler directly with the view, as a tap would.
     */
    private fun UpdateDialog.tap(id: Int) = onClick(findViewById(id))

    /** Runs one check with the callback constructor; returns what reached the callback. */
    private fun check(host: LoginMainActivity): String {
        // An empty string means the callback has not run yet; idleUntil waits for it to change.
        var got = ""
        UpdateManager(host, object : UpdateManager.ErrorCallback {
            override fun onSuccess() { got = "ok" }
            override fun onError(msg: String) { got = "error $msg" }
        }).checkUpdate()
        idleUntil { got.isNotEmpty() }
        return got
    }

    @Test
    fun mainScreenOffersNewerApkDownloadsWithProgressAndInstalls() {
        // 3010000 counts as a newer version, unlike the 3000000 used in checkRules, which gets no
        // dialog.
        serve(3010000, server.baseUrl() + "web/apk/app-3.1.0.apk")
        grantStorage()
        downloads.enqueue(DownloadManager.Request(android.net.Uri.parse("https://example.com/a"))) // takes Robolectric's task 0
        // The main screen runs the update check on its own when it starts.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        assertEquals("New version 3.1.0", dialog.text(R.id.tv_version))
        assertEquals(2, dialog.findViewById<LinearLayout>(R.id.ll_describe).childCount)
        // A non-forced update lets the user close the dialog.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cancelIv).visibility)

        dialog.tap(R.id.tv_update)
        // The download tap stores its task id, which is then used to find the shadow request.
        val id = PreferenceStore.getInstance().getLong("taskId", 0L)
        val task = Shadow.extract<ShadowDownloadManager.ShadowRequest>((shadowOf(downloads)).getRequest(id))
        // Half of the bytes while running is shown as 50% on the button.
        task.bytesSoFar = 50; task.totalSize = 100; task.status = DownloadManager.STATUS_RUNNING
        idleUntil { dialog.text(R.id.tv_update) == "Downloading 50%" }
        // Once the task succeeds, the button changes to install.
        task.bytesSoFar = 100; task.status = DownloadManager.STATUS_SUCCESSFUL
        idleUntil { dialog.text(R.id.tv_update) == "Install" }

        // As on a device, public Downloads lies under external storage (Robolectric puts them apart), and
        // FileProvider forgets the folders it read at app start.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The second tap, now on install, opens the package installer for the downloaded file.
        dialog.tap(R.id.tv_update)
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file is saved in the app's apk folder with the version in its name.
        assertTrue(install.data!!.path!!.endsWith("Voice Room/apk/Voice Room_3.1.0.apk"))
    }

    @Test
    fun checkRules() {
        // A plain login screen as host, so no check starts on its own.
        val host = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        serve(3000000, "https://example.com/a.apk")
        // A version that is not newer reports success and shows no dialog.
        assertEquals("ok", check(host))
        assertFalse(ShadowDialog.getLatestDialog() is UpdateDialog)

        // With no response stored, the check fails with this message.
        server.data.remove("GET app/update")
        assertEquals("error no update information", check(host))
        var finished = false
        // The dismiss-style callback also runs when the check fails.
        UpdateManager(host, UpdateManager.DismissCallback { finished = true }).checkUpdate()
        idleUntil { finished }

        // Baseline count of hotfix checks before the two hot-version responses.
        val checks = HotfixManager.instance.checks
        // A hot version meant for user 99 does not trigger a hotfix check; with "-1" it triggers
        // exactly one.
        serve(3000000, "", hot = 2, hotUser = "99")
        check(host)
        assertEquals(checks, HotfixManager.instance.checks)
        serve(3000000, "", hot = 2, hotUser = "-1")
        check(host)
        assertEquals(checks + 1, HotfixManager.instance.checks)

        // A forced update hides the close button.
        serve(3010000, "https://example.com/download", forced = 1)
        grantStorage()
        UpdateManager(host, UpdateManager.DismissCallback {}).checkUpdate()
        idleUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cancelIv).visibility)
        dialog.tap(R.id.tv_update)
        // Here the tap opens the URL through a VIEW intent instead of enqueuing a download.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).nextStartedActivity.action)
    }

    @Test
    fun cancelDownloadTaskRemovesTheStoredDownload() {
        val host = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        val request = { downloads.enqueue(DownloadManager.Request(android.net.Uri.parse("https://example.com/a.apk"))) }
        request() // Robolectric numbers tasks from 0, which the app reads as "no task"
        val id = request()
        // The stored id is the second task, so it is not 0.
        PreferenceStore.getInstance().putLong("taskId", id)
        // Cancelling removes that request from DownloadManager and resets the stored id to 0.
        UpdateManager(host, UpdateManager.DismissCallback {}).cancelDownloadTask()
        assertEquals(null, shadowOf(downloads).getRequest(id))
        assertEquals(0L, PreferenceStore.getInstance().getLong("taskId", 0L))
    }

    @Test
    fun updateDialogAsksPermissionShowsProgressAndTellsDismiss() {
        val host = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        // A minimal update with no download URL, enough to show the dialog.
        val update = Gson().fromJson("""{"version":"3.1.0","describe":"a","forciblyUpdate":0}""", Update::class.java)
        val dialog = UpdateDialog.show(host, update, object : UpdateDialog.UpdateListener {
            override fun onCancel() { calls.add("cancel") }
            override fun onDismiss() { calls.add("dismiss") }
            override fun onInstall() { calls.add("install") }
            override fun onDownload() { calls.add("download") }
        })
        // Taps update, checks that storage permission was requested, then delivers a denial
        // straight to the permission request fragment.
        val deny = {
            dialog.tap(R.id.tv_update)
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host).lastRequestedPermission.requestedPermissions[0])
            host.supportFragmentManager.findFragmentByTag("permission.PermissionRequest\$RequestFragment")!!
                .onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(Looper.getMainLooper()).idle()
        }
        deny()
        // Without a rationale flag, a denial only shows a toast.
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast())
        // With the rationale flag set, the second denial shows a tips dialog instead.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        deny()
        val tips = host.supportFragmentManager.findFragmentByTag(TipsDialog::class.java.name) as TipsDialog
        (tips.requireView().findViewById<LinearLayout>(R.id.ll_tips_buttons).getChildAt(1)).performClick()
        // The second button of the tips dialog opens this app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).nextStartedActivity.action)

        // The array holds bytes so far, total bytes and status; a running download returns false
        // and shows the percentage.
        assertFalse(dialog.handleProgress(longArrayOf(30, 100, DownloadManager.STATUS_RUNNING.toLong())))
        assertEquals("Downloading 30%", dialog.text(R.id.tv_update))
        // Switching the language to Arabic puts the percent sign before the number.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("app_language", "ar").commit()
        dialog.updateProgress(40)
        assertEquals("Downloading %40", dialog.text(R.id.tv_update))
        // A successful status returns true and turns the button into install.
        assertTrue(dialog.handleProgress(longArrayOf(100, 100, DownloadManager.STATUS_SUCCESSFUL.toLong())))
        assertEquals("Install", dialog.text(R.id.tv_update))

        grantStorage()
        // The button now reads install, so this tap reports onInstall rather than starting a
        // download.
        dialog.tap(R.id.tv_update)
        dialog.tap(R.id.cancelIv)
        dialog.dismiss()
        // No download call is recorded, because both earlier taps ended in a denied permission.
        assertEquals(listOf("install", "cancel", "dismiss"), calls)
    }

    /**
     * Collects each PayEvent as "payType status msg".
     */
    class Payments {
        val got = mutableListOf<String>()
        @Subscribe fun on(e: PayEvent) { got.add("${e.payType} ${e.status} ${e.msg}") }
    }

    @Test
    fun weChatPayResultsPostPayEvents() {
        // The component name under the app's package resolves through an activity alias whose
        // target is the entry activity.
        val alias = Intent().setClassName(app, "com.nanjg.nfgy.wxapi.WXEntryActivity")
        assertEquals(WXEntryActivity::class.java.name, app.packageManager.resolveActivity(alias, 0)!!.activityInfo.targetActivity)
        // Registered only while the screens run and unregistered in the finally block, so the
        // event bus keeps no reference after the test.
        val payments = Payments().also { EventBusHelper.getInstance().register(it) }
        try {
            for ((code, text) in listOf(BaseResp.ErrCode.ERR_OK to null, BaseResp.ErrCode.ERR_USER_CANCEL to null,
                BaseResp.ErrCode.ERR_COMM to null, BaseResp.ErrCode.ERR_COMM to "declined")) {
                // The response as WeChat sends it, in the Intent that opens the screen.
                val extras = Bundle().apply { PayResp().apply { errCode = code; errStr = text }.toBundle(this) }
                // Marks the bundle as a message so the SDK's handler reads it as a response.
                extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                val activity = Robolectric.buildActivity(WXEntryActivity::class.java, Intent(alias).putExtras(extras)).setup().get()
                // The screen finishes itself once it has handled the response.
                assertTrue(activity.isFinishing)
            }
        } finally {
            EventBusHelper.getInstance().unregister(payments)
        }
        // All four events have pay type 2: success gives status 1 with no message, cancel status
        // 3, and an error status 2 with a default message, or the error text when one is sent.
        assertEquals(listOf("2 1 ", "2 3 Payment cancelled", "2 2 Payment failed", "2 2 declined"), payments.got)
    }
}
