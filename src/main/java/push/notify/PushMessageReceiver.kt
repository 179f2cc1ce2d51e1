package push.notify

import android.content.Context
import android.content.Intent
import app.util.AppUtils
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import json.JsonParser

/** The app's join to the push service: a tapped notification opens its target; one arriving while the app is in front goes the foreground way. */
class PushMessageReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        PushNavigator.openFromNotification(context, message.notificationExtras)
    }

    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        if (!AppUtils.isAppInForeground(context)) return
        val extras = JsonParser.parseObject(message.notificationExtras)
        PushNavigator.handleNotificationIntent(
            context, Intent(), isForeGround = true,
            linkURL = extras.getString("linkUrl") ?: "",
            transType = extras.getString("transferType")?.toIntOrNull() ?: 0
        )
    }
}
