package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holds the post's text field; the topic prefix is kept apart from the text the user typed. */
class PublishEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val editText = PublishEditText(context)
    private var topicPrefix = ""
    private var listener: PublishEditText.Listener? = null

    /** The text without the topic prefix. */
    val inputValue: String
        get() = editText.text.toString().removePrefix(topicPrefix).trim()

    init {
        editText.hint = context.getString(com.nanjg.nfgy.R.string.publish_hint)
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Editing into the topic prefix drops the topic.
                if (topicPrefix.isNotEmpty() && !s.toString().startsWith(topicPrefix)) {
                    topicPrefix = ""
                    listener?.onTopicRemoved()
                }
                listener?.onContentChanged()
            }
        })
    }

    /** Puts "#name " in place of the current topic, or removes it when name is null. */
    fun replaceOrAddTopic(name: String?) {
        val text = editText.text.toString().removePrefix(topicPrefix)
        val removed = topicPrefix.isNotEmpty() && name.isNullOrEmpty()
        topicPrefix = if (name.isNullOrEmpty()) "" else "#$name "
        editText.setText(topicPrefix + text)
        editText.setSelection(editText.text?.length ?: 0)
        if (removed) listener?.onTopicRemoved()
    }

    fun setListener(listener: PublishEditText.Listener) {
        this.listener = listener
    }
}
