package com.live.voice_room.common.widget.redname

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A nickname or ID that shows in red for users with a special (pretty) number; an ID of that kind
 * also shows its number-type icon before it.
 */
class RedNameTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val plainColors: ColorStateList = textColors

    fun setRedName(name: String?, red: Boolean) {
        text = name
        showRed(red)
    }

    /** iconUrl: the number-type icon; null or empty for a plain ID. */
    fun setRedId(id: String, iconUrl: String?) {
        text = id
        showRed(!iconUrl.isNullOrEmpty())
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        if (iconUrl.isNullOrEmpty()) return
        Glide.with(this).load(iconUrl).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val size = lineHeight
                resource.setBounds(0, 0, size * resource.intrinsicWidth.coerceAtLeast(1) / resource.intrinsicHeight.coerceAtLeast(1), size)
                setCompoundDrawablesRelative(resource, null, null, null)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                setCompoundDrawablesRelative(null, null, null, null)
            }
        })
    }

    private fun showRed(red: Boolean) {
        if (red) setTextColor(RED) else setTextColor(plainColors)
    }

    companion object {
        private val RED = Color.parseColor("#FF3B3B")
    }
}
