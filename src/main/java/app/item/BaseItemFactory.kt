package app.item

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Makes the view of one queued item (a banner, a notice) and adds it to rootView. */
abstract class BaseItemFactory<T> {
    abstract fun createView(context: Context, rootView: ViewGroup, t: T): View
}
