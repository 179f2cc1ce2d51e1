package com.live.voice_room.bussness.square.data.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of the square feed; item_type (as the server names it) picks the row kind: 1 post, 2 video post, 3 footer. */
open class SquareItem : MultiItemEntity {
    var item_type: Int = 0

    override val itemType: Int
        get() = item_type
}
