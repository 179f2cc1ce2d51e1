package me

import com.nanjg.nfgy.R

object LayoutRes {
    @JvmField val bar_edit_bar = R.layout.bar_edit_bar
}
