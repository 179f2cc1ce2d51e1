package me

import com.nanjg.nfgy.R

object IdRes {
    @JvmField val titleBar = R.id.titleBar
    @JvmField val editText = R.id.editText
    @JvmField val lable = R.id.lable
    @JvmField val left_img = R.id.left_img
    @JvmField val right_img = R.id.right_img
    @JvmField val line_view = R.id.line_view
    @JvmField val copy_btn = R.id.copy_btn
}
