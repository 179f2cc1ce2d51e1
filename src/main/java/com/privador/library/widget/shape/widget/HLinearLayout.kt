package com.privador.library.widget.shape.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The library's LinearLayout whose shape comes from its background. */
open class HLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
