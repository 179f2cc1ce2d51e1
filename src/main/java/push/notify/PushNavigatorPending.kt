package push.notify

import app.util.PreferenceStore

/**
 * TEMPORARY, for UserSession only: the two members it calls, with the effect they have in
 * push/notify/PushNavigator.kt, which is still off the build (it comes with the push-navigation
 * issue). Delete this file when PushNavigator.kt comes into the build.
 */
object PushNavigator {
    /** Same as PushNavigator.clearAlias: the stored push alias is emptied. */
    fun clearAlias() {
        PreferenceStore.getInstance().putString("jpush_alia", "")
    }

    /** PushNavigator.syncAlias only computes whether the alias needs an update; nothing is stored. */
    fun syncAlias() {}
}
