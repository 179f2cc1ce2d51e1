package drawablestyle

import android.content.Context
import android.graphics.drawable.Drawable

/** A background drawable together with the text colour that goes on it. */
abstract class BackgroundStyle {
    abstract fun createBackground(context: Context): Drawable?

    abstract fun resolveTextColor(context: Context?): Int
}
