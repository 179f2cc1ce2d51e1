/*
 * Maps gender codes 1 and 2 to string resources; isMale is true only for 1.
 */
package com.live.voice_room.app

import com.nanjg.nfgy.R

/**
 * 性别选项
 */
object GenderOptions {
    fun isMale(type: Int): Boolean = type == 1

    val genderLabels: Map<Int, Int> = mapOf(
        1 to R.string.man,
        2 to R.string.lady,
    )
}
