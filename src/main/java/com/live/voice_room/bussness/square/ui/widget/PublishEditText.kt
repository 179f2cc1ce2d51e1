package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The post's text field; a picked topic sits at its start as "#topic ". */
class PublishEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    interface Listener {
        fun onContentChanged()
        fun onTopicRemoved()
    }
}
