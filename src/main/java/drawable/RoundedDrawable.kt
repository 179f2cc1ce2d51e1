/*
 * Background style with a solid fill and rounded corners. createBackground builds a
 * GradientDrawable and converts its radius from dp to pixels using the context's display metrics.
 * resolveTextColor returns the stored text color whatever context it is given.
 */
package drawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import drawablestyle.BackgroundStyle

class RoundedDrawable(val color: Int, val textColor: Int, val cornerRadius: Float) : BackgroundStyle() {
    override fun createBackground(context: Context): Drawable? {
        return GradientDrawable().apply {
            setColor(this@RoundedDrawable.color)
            // For example, cornerRadius 8 on a screen with density 2 gives 16 px.
            cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                this@RoundedDrawable.cornerRadius,
                context.resources.displayMetrics
            )
        }
    }

    override fun resolveTextColor(context: Context?): Int {
        return textColor
    }
}
