/*
 * Answers permission requests that arrive over EventBus. Once registered, each
 * LivePremissionReqBus is handled on the main thread: the current activity, if it is an HActivity,
 * is asked for the permission. The result comes back as a LivePremissionResBus that carries the
 * request's reqCode. After an ordinary denial, a dialog also offers the app settings page.
 */
package app.effects

import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.nanjg.nfgy.R
import me.ActivityHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.SettingsNavigator

object LivePermissionHandler {

    fun register() {
        // The check keeps a second register call from registering this object twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reqPermission(livePermissionReqBus: LivePremissionReqBus) {
        val currentActivity = ActivityHolder.getInstance().currentActivity()
        // When the current activity is not an HActivity, no permission is requested and no result
        // event is posted.
        val currentHActivity = currentActivity as? HActivity<*>
        // The request code is always 999; requesters tell results apart by reqCode in the posted
        // event, not by this code.
        currentHActivity?.requestPermission(999, livePermissionReqBus.permission, PermissionResultCallback(livePermissionReqBus, currentHActivity))
    }

    class PermissionResultCallback(private val bus: LivePremissionReqBus, private val activity: HActivity<*>) : HActivity.PermissionResultListener {
        override fun onPermissionGranted(requestCode: Int) {
            EventBus.getDefault().post(LivePremissionResBus(true, bus.reqCode))
        }

        override fun onPermissionDenied(requestCode: Int, neverAskAgain: Boolean) {
            // Both post a denied result; an ordinary denial also shows the dialog. Button 0 is
            // cancel, and any other button opens settings.
            if (neverAskAgain) {
                EventBus.getDefault().post(LivePremissionResBus(false, bus.reqCode))
            } else {
                EventBus.getDefault().post(LivePremissionResBus(false, bus.reqCode))
                //拒绝提示
                TipsDialog.Builder().setContent(activity.getString(R.string.request_permission_fail)).addButton(activity.getString(R.string.cancel))
                    .addButton(activity.getString(R.string.to_setting)).build(activity)
                    .show { which ->
                        if (which != 0) {
                            //提示用户前往设置
                            SettingsNavigator.openAppSettings(activity)
                        }
                    }
            }
        }
    }
}
