package events

import android.content.Context
import core.AppContextHolder
import event.EventBusHelper

/** The app-wide event hub of the main process: started once, then hands app events to the bus. */
object AppEventHub {

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun isInitialized(): Boolean = context != null

    @JvmStatic
    fun initialize() = init(AppContextHolder.context)

    /** Posts an app event (e.g. a LogoutListener on logout) to its subscribers. */
    @JvmStatic
    fun dispatch(event: Any) {
        EventBusHelper.getInstance().post(event)
    }
}
