/*
 * Gives JavaScript in a WebView a set of calls into the app. Most calls post a JsDataVo carrying a
 * state code on the js_interface channel of LiveEventBus, and some also finish the hosting
 * activity. Others read or write preferences, open a browser or save an image. exposeBridgeTo adds
 * the bridge only for pages under the app's web URL. JavascriptInterface methods run off the main
 * thread, which is why the events go through postValue.
 */
package web.bridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import core.AppContextHolder
import com.nanjg.nfgy.R
import app.image.BitmapUtils
import app.util.LiveEventBus
import app.util.PreferenceStore
import app.util.ToastUtil
import com.privador.library.ui.common.web.JsDataVo
import com.privador.library.util.language.SupportLanguageUtil
import java.util.UUID
import unnamed.ApiConfig

open class JsBridge(val context: Context?) {
    companion object {
        /**
         * Shared across all bridges; only openRechargeAct posts to it.
         */
        val actionEvent = MutableLiveData<Int>()
    }

    @JavascriptInterface
    fun isFirstGoH5StartAct(): Boolean {
        // Returns true until setFirstGoH5StartAct stores another value.
        return PreferenceStore.getInstance().getBoolean("h5FirstStartAct",true)
    }

    @JavascriptInterface
    fun setFirstGoH5StartAct(isFirst: Boolean) {
        PreferenceStore.getInstance().putBoolean("h5FirstStartAct", isFirst)
    }

    /**
     * The defaults fill unused fields, so a bare code such as 1118 is sent with user 0, gender 1
     * and an empty path.
     */
    fun postEvent(state: Int, userId: Long = 0L, gender: Int = 1, path: String = "") {
        LiveEventBus.get().with("js_interface", JsDataVo::class.java)
            .postValue(JsDataVo(state, userId, gender, path))
    }



    @JavascriptInterface
    fun closeH5Page() {
        closeActivity()
    }

    @JavascriptInterface
    fun hideSignView() {
        postEvent(1118)
    }

    @JavascriptInterface
    fun showLoginDialog() {
        postEvent(1114)
        closeActivity()
    }

    @JavascriptInterface
    fun openLoginPage() {
        postEvent(1115)
        closeActivity()
    }

    @JavascriptInterface
    fun openRechargeAct() {
        // The activity is finished before the code is posted, unlike showLoginDialog, which posts
        // first.
        closeActivity()
        actionEvent.postValue(1111)
    }

    @JavascriptInterface
    fun openOnlyRechargeAct() {
        closeActivity()
        postEvent(1116)
    }

    @JavascriptInterface
    fun openRechargeOnlyPage() {
        postEvent(1116)
    }

    @JavascriptInterface
    fun openVideoHomePage() {
        closeActivity()
        postEvent(1117)
    }

    @JavascriptInterface
    fun openLiveRoom(liveId: String?) {
        // A null or empty id is ignored; a non-numeric one makes toLong throw.
        if (liveId.isNullOrEmpty()) {
            return
        }
        postEvent(1112, liveId.toLong())
    }

    @JavascriptInterface
    fun openLiveRoomType(liveId: String?, type: Int) {
        if (liveId.isNullOrEmpty()) {
            return
        }
        postEvent(1119, liveId.toLong(), type)
    }

    @JavascriptInterface
    fun openUserCenter(userId: String?) {
        if (userId.isNullOrEmpty()) {
            return
        }
        postEvent(1113, userId.toLong())
    }

    @JavascriptInterface
    fun openGiftDialog(userId: Int) {
        postEvent(1120, gender = userId)
    }

    @JavascriptInterface
    fun openBrowser(url: String?) {
        // No browser opens without a context or a URL.
        if (url.isNullOrEmpty() || context == null){
            return
        }
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context?.startActivity(intent)
    }

    /**
     * Finishes the host only when the context is an AppCompatActivity; subclasses may override
     * this.
     */
    open fun closeActivity() {
        if (context is AppCompatActivity) {
            context.finish()
        }
    }

    @JavascriptInterface
    fun saveQrCodeImg(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        // The string is turned into a bitmap and saved under the given folder; an empty returned
        // path counts as a failed save.
        val bitmap = BitmapUtils.stringToBitmap(path)
        val saveQrCodeImgPath = BitmapUtils.saveBitmap(context, bitmap, "/vLive/localData/img")
        ToastUtil.show(if (TextUtils.isEmpty(saveQrCodeImgPath)) R.string.save_failed else R.string.save_succeeded)
    }

    @JavascriptInterface
    fun getAppLanguage(): String {
        // Falls back to the app context when the bridge has none.
        return SupportLanguageUtil.getAppAliasLanguage(context ?: AppContextHolder.context)
    }

    @JavascriptInterface
    fun showH5ActivityDialog(activityUrl: String?) {
        postEvent(1121, path = activityUrl ?: "")
    }

    @JavascriptInterface
    fun getUserToken(): String {
        return PreferenceStore.getInstance().getString("token")
    }

    @JavascriptInterface
    fun getDeviceId(): String {
        // When no device id is stored, a new random UUID is returned on each call and nothing is
        // saved.
        return PreferenceStore.getInstance().getString("deviceId") ?: UUID.randomUUID().toString()
    }
}

/** Offers the bridge to the app's own web pages (under web.url) only, and takes it back from any other. */
fun WebView.exposeBridgeTo(url: String, bridge: JsBridge) {
    if (url.startsWith(ApiConfig.webUrl)) addJavascriptInterface(bridge, "h5VShowJsObj") else removeJavascriptInterface("h5VShowJsObj")
}
