/*
 * Implements AppDatabase for Room. The open helper's version-1 delegate creates the
 * AcheChatEnableResult table and Room's master table, and the invalidation tracker watches that
 * table. acheChatEnableDao hands out a single DAO. onOpen stores the connection and starts the
 * tracker on it.
 */
package com.live.voice_room.bussness.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.live.voice_room.bussness.db.dao.AcheChatEnableDao;
import com.live.voice_room.bussness.db.dao.AcheChatEnableDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Written in the form Room's annotation processor gives (the build runs no processor). */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Written into the master table when the database is created, and passed as both identity
   * hashes. Room compares the stored value with this one on open, so changing it makes an existing
   * database fail that check.
   */
  private static final String IDENTITY_HASH = "ache_chat_enable_v1";

  private volatile AcheChatEnableDao _acheChatEnableDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column names and types must match the fields declared in AcheChatEnableResult.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AcheChatEnableResult` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `myUid` INTEGER NOT NULL, `checkUid` INTEGER NOT NULL)");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `AcheChatEnableResult`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no views or shadow tables, so both maps are empty; the only tracked table is
    // AcheChatEnableResult.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "AcheChatEnableResult");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AcheChatEnableResult`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint flushes the log. VACUUM runs only when
      // no enclosing transaction is open, because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AcheChatEnableDao.class, AcheChatEnableDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AcheChatEnableDao acheChatEnableDao() {
    // Double-checked lazy creation. The volatile field lets later calls skip the lock, and the
    // second check under the lock stops two threads from each building an AcheChatEnableDao_Impl.
    if (_acheChatEnableDao != null) {
      return _acheChatEnableDao;
    } else {
      synchronized(this) {
        if(_acheChatEnableDao == null) {
          _acheChatEnableDao = new AcheChatEnableDao_Impl(this);
        }
        return _acheChatEnableDao;
      }
    }
  }
}
