/*
 * Reads and writes (myUid, checkUid) pairs: inserts any number of them, deletes one pair or every
 * pair for a myUid, and looks up one pair or all pairs for a myUid.
 */
package com.live.voice_room.bussness.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.live.voice_room.bussness.db.bean.AcheChatEnableResult

/** Implemented by AcheChatEnableDao_Impl. */
@Dao
interface AcheChatEnableDao {
    @Insert
    fun insertAll(vararg acheChatEnableResults: AcheChatEnableResult)

    @Query("DELETE FROM AcheChatEnableResult WHERE myUid = :myUid AND checkUid = :checkUid")
    fun deleteUsers(myUid: Long, checkUid: Long)

    @Query("DELETE FROM AcheChatEnableResult WHERE myUid = :myUid")
    fun deleteAllUserByUid(myUid: Long)

    /**
     * Returns null when the pair is absent. LIMIT 1 returns a single row even if the same pair was
     * inserted more than once.
     */
    @Query("SELECT * FROM AcheChatEnableResult WHERE myUid = :myUid AND checkUid = :checkUid LIMIT 1")
    fun findByCheckUid(myUid: Long, checkUid: Long): AcheChatEnableResult?

    @Query("SELECT * FROM AcheChatEnableResult WHERE myUid = :myUid")
    fun findByCheckUid(myUid: Long): List<AcheChatEnableResult>
}
