package me

import com.nanjg.nfgy.R

object IdRes {
    @JvmField val titleBar = R.id.titleBar
}
