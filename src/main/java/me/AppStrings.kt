package me

import com.nanjg.nfgy.R

object AppStrings {
    @JvmField val unknownVersion = R.string.unknown_version
    @JvmField val unknownTime = R.string.unknown_time
}
