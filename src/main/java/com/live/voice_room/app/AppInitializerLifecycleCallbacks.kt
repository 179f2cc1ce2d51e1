/*
 * As activity lifecycle callbacks, adds each activity to ActivityHolder when it is created and
 * removes it when it is destroyed. Every other lifecycle event does nothing.
 */
package com.live.voice_room.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import me.ActivityHolder

/** Keeps ActivityHolder's stack in step with every activity, HActivity or not. */
class AppInitializerLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityHolder.getInstance().addActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Without this removal, a destroyed activity would stay in the holder's list.
     */
    override fun onActivityDestroyed(activity: Activity) {
        ActivityHolder.getInstance().removeActivity(activity)
    }
}
