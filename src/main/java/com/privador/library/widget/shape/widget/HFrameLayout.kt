package com.privador.library.widget.shape.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The library's FrameLayout that layouts and code use by this name. */
open class HFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
