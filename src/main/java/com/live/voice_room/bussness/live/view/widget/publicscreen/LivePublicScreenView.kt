/*
 * A vertical LinearLayout that holds one TextView per message and is capped at MAX children.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.nanjg.nfgy.R

/** The room's public screen: the latest messages, oldest dropped past MAX. */
class LivePublicScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun addMessage(text: String) {
        // Removing the oldest child before adding keeps the count at MAX: with 50 children, the
        // 51st message drops child 0 and the total stays 50.
        if (childCount >= MAX) removeViewAt(0)
        addView(TextView(context).also {
            it.text = text
            it.setTextColor(ContextCompat.getColor(context, R.color.live_text))
        })
    }

    companion object {
        const val MAX = 50
    }
}
