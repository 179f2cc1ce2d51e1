/*
 * Draws a top progress bar: setProgress clamps the value to 0..100, hides the view at 100 and
 * redraws it, and onDraw fills that percentage of the width.
 */
package com.privador.library.ui.common.web

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.nanjg.nfgy.R

/** A thin line across the top of a page that grows with the loading progress and hides when done. */
class LineIndicator(context: Context) : View(context) {
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.web_progress) }

    var progress = 0
        private set

    fun setProgress(value: Int) {
        // For example, 150 becomes 100 and hides the bar, and -5 becomes 0.
        progress = value.coerceIn(0, 100)
        visibility = if (progress >= 100) GONE else VISIBLE
        invalidate()
    }

    fun layoutParams(): ViewGroup.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (3 * resources.displayMetrics.density).toInt())

    override fun onDraw(canvas: Canvas) {
        // At width 1080 and progress 25, the bar ends at 270 px.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
