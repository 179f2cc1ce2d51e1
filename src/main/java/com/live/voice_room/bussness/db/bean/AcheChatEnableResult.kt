package com.live.voice_room.bussness.db.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One (myUid, checkUid) pair kept in the local database. */
@Entity(tableName = "AcheChatEnableResult")
class AcheChatEnableResult {
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0
    var myUid: Long = 0
    var checkUid: Long = 0
}
