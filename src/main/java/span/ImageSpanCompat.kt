package span

import android.content.Context
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat

/** An ImageSpan of a drawable resource drawn at the given size. */
class ImageSpanCompat(context: Context, drawableRes: Int, width: Int, height: Int, align: Int) :
    ImageSpan(ContextCompat.getDrawable(context, drawableRes)!!.apply { setBounds(0, 0, width, height) }, align)
