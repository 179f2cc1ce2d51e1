package startup

import android.content.Context
import app.link.UserSession
import app.util.AppUtils

/** Start-up work: on first start the device's id becomes the session's device id (sent in request headers). */
object InitTask {
    @JvmStatic
    fun run(context: Context) {
        if (UserSession.deviceId.isEmpty()) UserSession.setDeviceId(AppUtils.getDeviceId())
    }
}
