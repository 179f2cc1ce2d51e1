package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The layer over the room where gift animations play. */
class GiftAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
