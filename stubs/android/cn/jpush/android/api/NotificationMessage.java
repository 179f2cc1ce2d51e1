package cn.jpush.android.api;

/** Stand-in for the push SDK's notification (the Android push SDK isn't served): its extras, as JSON text. */
public class NotificationMessage {
    public String notificationExtras = "{}";
}
