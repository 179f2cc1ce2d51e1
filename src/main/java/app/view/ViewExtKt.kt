/*
 * Extension helpers for views and text: press-scale touch feedback, compound drawables at a given
 * size, string-to-File conversion, receiver registration that depends on the Android version,
 * debounced click listeners, spans applied only within bounds, truncated text and fonts. The
 * functions are independent; the left and top drawable helpers share the private
 * setCompoundDrawable.
 */
package app.view

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.res.AssetManager
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import core.AppContextHolder
import com.nanjg.nfgy.R
import paths.PathUtils
import androidx.core.content.ContextCompat
import uris.UriUtils
import app.util.ClickGuard
import app.util.Logger
import java.io.File

/**
 * 说明：控件扩展功能
 */

//--------------------------
// View扩展
//--------------------------

@SuppressLint("ClickableViewAccessibility")
fun View.addClickScale(scale: Float, duration: Long) {
    // The listener returns the view's own onTouchEvent result, so normal press and click handling
    // still runs. Scale goes back to 1 on both up and cancel; a duration of 0 sets the scale at
    // once instead of animating.
    setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (duration == 0L) {
                    this.scaleX = scale
                    this.scaleY = scale
                } else {
                    this.animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (duration == 0L) {
                    this.scaleX = 1f
                    this.scaleY = 1f
                } else {
                    this.animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
                }
            }
            else -> {}
        }
        this.onTouchEvent(event)
    }
}

/**
 * Direction 0 is the relative start slot, so in a right-to-left layout the drawable appears on the
 * right.
 */
fun TextView.setDrawableLeft(drawableRes: Int, width: Int, height: Int) {
    drawableRes.let {
        setCompoundDrawable(this, ContextCompat.getDrawable(context, it), 0, width, height)
    }
}

fun TextView.setDrawableTop(drawableRes: Int, width: Int, height: Int) {
    drawableRes.let {
        setCompoundDrawable(this, ContextCompat.getDrawable(context, it), 1, width, height)
    }
}


//--------------------------
// File扩展
//--------------------------
fun String?.toFile(): File {
    // Null or empty input becomes the placeholder path "path is Empty", so a File is always
    // returned; URI strings are first resolved to a file path through UriUtils.
    return (if (isNullOrEmpty()) "path is Empty" else this).let { path ->
        if (PathUtils.isUri(path)) {
            File(UriUtils.getPath(AppContextHolder.context, Uri.parse(path)))
        } else {
            File(path)
        }
    }
}

//--------------------------
// Context扩展
//--------------------------

fun Context?.registerReceiverCompat(receiver: BroadcastReceiver?,filter: IntentFilter?,flags: Int = Context.RECEIVER_EXPORTED) {
    // Null arguments return silently, and runCatching swallows any exception from registering. The
    // flags are passed only on Android 14 (API 34) and later; older versions use the two-argument
    // call.
    if (this == null || receiver == null || filter == null) return
    runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(receiver, filter, flags)
        } else {
            registerReceiver(receiver, filter)
        }
    }
}

//--------------------------
// Click
//--------------------------
/**
 * 按指定间隔防止快速点击
 */
fun View.setIntervalClickListener(interval: Int, listener: View.OnClickListener) {
    setOnClickListener {
        // When ClickGuard reports a fast click within the interval, the tap is dropped before it
        // is logged or passed on.
        if (ClickGuard.isFastClickWithin(interval)) return@setOnClickListener
        Logger.logClick(it)
        listener.onClick(it)
    }
}

/**
 * 防止快速点击
 */
fun View.setSafeClickListener(listener: View.OnClickListener) {
    setOnClickListener {
        if (ClickGuard.isFastClick()) return@setOnClickListener
        Logger.logClick(it)
        listener.onClick(it)
    }
}

//--------------------------
// TextView扩展
//--------------------------
// direction：0 start，1 top，2 end，3 bottom
private fun setCompoundDrawable(view: TextView, drawable: Drawable?, direction: Int, width: Int, height: Int) {
    if (drawable == null) return
    var drawWidth = width
    var drawHeight = height
    // If either size is zero or negative, both come from the drawable's intrinsic size; for
    // example, 40 by 0 uses the intrinsic width and height.
    if (width <= 0 || height <= 0) {
        drawWidth = drawable.intrinsicWidth
        drawHeight = drawable.intrinsicHeight
    }
    drawable.setBounds(0, 0, drawWidth, drawHeight)
    // Only one slot gets the drawable; the other three are set to null, which clears any drawables
    // already there.
    view.setCompoundDrawablesRelative(
        if (direction == 0) drawable else null,
        if (direction == 1) drawable else null,
        if (direction == 2) drawable else null,
        if (direction == 3) drawable else null
    )
}

fun Spannable?.setSpanSafely(span: Any?, start: Int?, end: Int?, flags: Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) {

    if (start == null || end == null || span == null) return
    val spannable = this ?: return

    val length = spannable.length

    // "start in 0 until end" means 0 <= start < end, so empty or reversed ranges are skipped; with
    // length 5, a range of 2 to 5 is applied and 2 to 6 is not.
    if (start in 0 until end && end <= length) {
        spannable.setSpan(span, start, end, flags)
    }
}

fun Spannable?.setForegroundColorSafely(color: Int, start: Int?, end: Int?) {

    if (start == null || end == null) return
     val spannable = this ?: return

    val length = spannable.length

    if (start in 0 until end && end <= length) {
        // INCLUSIVE_EXCLUSIVE makes text later inserted at the start position take the color,
        // unlike the default in setSpanSafely.
        spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}


fun TextView.setEllipsizedText(fullText: String?, maxCharCount: Int) {
    // When maxCharCount reaches the length, the whole text is shown as it is.
    if (fullText.isNullOrEmpty() || maxCharCount <= 0 || maxCharCount >= fullText.length) {
        text = fullText
        return
    }
    // For example, "abcdef" with a limit of 3 puts "abc" into the str_ellipsis format string.
    text = String.format(context.getString(R.string.str_ellipsis), fullText.substring(0, maxCharCount))
}

//--------------------------
// Font
//--------------------------
/**
 * 设置阿里巴巴普惠体-Heavy字体
 */
fun TextView.setHeavyFont(assetManager: AssetManager?) {
    if (assetManager == null) return
    this.typeface = Typeface.createFromAsset(assetManager, "font/AlibabaPuHuiTi-2-105-Heavy.otf")
}

fun TextView.setBlackFont() {
    // Uses the system sans-serif-black family with bold style; no asset file is needed.
    this.typeface = Typeface.create("sans-serif-black", Typeface.BOLD)
}

/**
 * 设置D-DINExp-Bold字体
 */
fun TextView.setDinBoldFont(assetManager: AssetManager?) {
    if (assetManager == null) return
    this.typeface = Typeface.createFromAsset(assetManager, "font/D-DINExp-Bold.ttf")
}
