package app.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.privador.library.util.language.SupportLanguageUtil
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import core.AppContextHolder

object FormatUtil {
  fun createEnglishDateFormat(pattern: String): SimpleDateFormat {
    return createDateFormat(pattern, true)
  }

  fun createDateFormat(
    pattern: String,
    setEnglishLocale: Boolean
  ): SimpleDateFormat {
    return if (setEnglishLocale) {
      SimpleDateFormat(pattern, Locale.ENGLISH)
    } else {
      // Uses the default locale, so month and day names follow the device.
      SimpleDateFormat(pattern)
    }
  }

  fun createDecimalFormat(
    pattern: String,
    setEnglishLocale: Boolean
  ): DecimalFormat {
    return (if (setEnglishLocale) {
      // Relies on the English number instance being a DecimalFormat.
      NumberFormat.getNumberInstance(Locale.ENGLISH) as DecimalFormat
    } else {
      DecimalFormat()
    }).apply { applyPattern(pattern) }
  }

  /**
   * The Arabic wording depends on the count range. Zero, negatives and values above 100 fall back
   * to bare digits.
   */
  fun formatDayCount(dayCount: Int): String {
    return when (dayCount) {
      1 -> "1 يوم"
      2 -> "يومان"
      in 3..10 -> "$dayCount أيام"
      in 11..99 -> "$dayCount يوما"
      100 -> "100 يوم"
      else -> dayCount.toString()
    }
  }


  fun isRtlLanguage(): Boolean
    /**
     * Whether the app language contains "ar", or, without an app language,
     * whether the default locale is laid out right-to-left.
     */
    = if (AppContextHolder.context == null) {
      // With no app context, the layout is treated as left-to-right.
      false
    } else if (SupportLanguageUtil.hasAppLanguage(AppContextHolder.context)) {
      SupportLanguageUtil.getAppLanguage(AppContextHolder.context).contains("ar")
    } else TextUtilsCompat.getLayoutDirectionFromLocale(
        Locale.getDefault()
      ) == View.LAYOUT_DIRECTION_RTL

  /**
   * Mirror background around vertical axis on RTL language.
   */
  fun setMirroredBackground(context: Context, view: View, drawableId: Int) {
    val drawable = ContextCompat.getDrawable(
      context, drawableId
    )
    // Auto-mirroring flips the drawable only under an RTL layout direction. A null drawable clears
    // the background.
    drawable?.isAutoMirrored = true
    view.background = drawable
  }

  /**
   * Mirror image around vertical axis on RTL language.
   */
  fun setMirroredImage(context: Context, img: ImageView, drawableId: Int) {
    val drawable = ContextCompat.getDrawable(
      context, drawableId
    )
    drawable?.isAutoMirrored = true
    img.setImageDrawable(drawable)
  }

  /**
   * Mirror the view around its vertical axis by setting the
   * ScaleX
   *
   * @param target view to mirror
   */
  fun mirrorHorizontally(target: View) {
    // Flips the view unconditionally, whatever the language, about its pivot.
    target.scaleX = -1.0f
  }
}
