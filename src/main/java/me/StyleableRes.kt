package me

import com.nanjg.nfgy.R

object StyleableRes {
    @JvmField val EditBar: IntArray = R.styleable.EditBar
    @JvmField val EditBar_lable_eb = R.styleable.EditBar_lable_eb
    @JvmField val EditBar_input_type_eb = R.styleable.EditBar_input_type_eb
    @JvmField val EditBar_hint_eb = R.styleable.EditBar_hint_eb
    @JvmField val EditBar_left_src_eb = R.styleable.EditBar_left_src_eb
    @JvmField val EditBar_right_src_eb = R.styleable.EditBar_right_src_eb
    @JvmField val EditBar_is_line_eb = R.styleable.EditBar_is_line_eb
    @JvmField val EditBar_is_copy_eb = R.styleable.EditBar_is_copy_eb
    @JvmField val EditBar_lable_min_width_eb = R.styleable.EditBar_lable_min_width_eb
    @JvmField val EditBar_max_length_input_eb = R.styleable.EditBar_max_length_input_eb
    @JvmField val EditBar_text_size_eb = R.styleable.EditBar_text_size_eb
    @JvmField val StrokedFontAttr: IntArray = R.styleable.StrokedFontAttr
    @JvmField val StrokedFontAttr_StrokeColor = R.styleable.StrokedFontAttr_StrokeColor
    @JvmField val StrokedFontAttr_StrokeWidth = R.styleable.StrokedFontAttr_StrokeWidth
}
