/*
 * Stores and looks up rows of the AcheChatEnableResult table, each pairing a myUid with a
 * checkUid, through Room. Every write binds its arguments, then runs inside a transaction that is
 * marked successful only if the statement returns normally, so a thrown error rolls the change
 * back. Deletes reuse shared compiled statements that must be released after each use. Reads go
 * through pooled queries whose cursor and query are always closed and released in a finally block.
 */
package com.live.voice_room.bussness.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.live.voice_room.bussness.db.bean.AcheChatEnableResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AcheChatEnableDao_Impl implements AcheChatEnableDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AcheChatEnableResult> __insertionAdapterOfAcheChatEnableResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUsers;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserByUid;

  public AcheChatEnableDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each object passed to insertAll is bound to the three placeholders in column order: uid,
    // myUid, checkUid.
    this.__insertionAdapterOfAcheChatEnableResult = new EntityInsertionAdapter<AcheChatEnableResult>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so the database can supply the key. OR ABORT
        // makes a constraint conflict throw, which skips setTransactionSuccessful in insertAll and
        // rolls back the whole batch.
        return "INSERT OR ABORT INTO `AcheChatEnableResult` (`uid`,`myUid`,`checkUid`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AcheChatEnableResult value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getMyUid());
        stmt.bindLong(3, value.getCheckUid());
      }
    };
    this.__preparedStmtOfDeleteUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AcheChatEnableResult WHERE myUid = ? AND checkUid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllUserByUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AcheChatEnableResult WHERE myUid = ?";
        return _query;
      }
    };
  }

  /**
   * The table needs no type converters, because every column maps to a plain number.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final AcheChatEnableResult... acheChatEnableResults) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All varargs objects are inserted in one transaction, so a failure on any of them leaves
      // none stored.
      __insertionAdapterOfAcheChatEnableResult.insert(acheChatEnableResults);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUsers(final long myUid, final long checkUid) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It must be bound fresh on each call and
    // returned through release in the finally block, or later callers cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUsers.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, myUid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, checkUid);
    __db.beginTransaction();
    try {
      // The number of deleted rows is ignored, so deleting a pair that is not stored ends without
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUsers.release(_stmt);
    }
  }

  @Override
  public void deleteAllUserByUid(final long myUid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUserByUid.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, myUid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUserByUid.release(_stmt);
    }
  }

  @Override
  public AcheChatEnableResult findByCheckUid(final long myUid, final long checkUid) {
    final String _sql = "SELECT * FROM AcheChatEnableResult WHERE myUid = ? AND checkUid = ? LIMIT 1";
    // The pooled query is sized for two arguments. It is released after the cursor closes, so it
    // can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, myUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, checkUid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, and a missing column throws before any row is read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMyUid = CursorUtil.getColumnIndexOrThrow(_cursor, "myUid");
      final int _cursorIndexOfCheckUid = CursorUtil.getColumnIndexOrThrow(_cursor, "checkUid");
      final AcheChatEnableResult _result;
      // Because of LIMIT 1 at most one row is read. With no match the method returns null, not an
      // empty object.
      if(_cursor.moveToFirst()) {
        _result = new AcheChatEnableResult();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final long _tmpMyUid;
        _tmpMyUid = _cursor.getLong(_cursorIndexOfMyUid);
        _result.setMyUid(_tmpMyUid);
        final long _tmpCheckUid;
        _tmpCheckUid = _cursor.getLong(_cursorIndexOfCheckUid);
        _result.setCheckUid(_tmpCheckUid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AcheChatEnableResult> findByCheckUid(final long myUid) {
    final String _sql = "SELECT * FROM AcheChatEnableResult WHERE myUid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, myUid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMyUid = CursorUtil.getColumnIndexOrThrow(_cursor, "myUid");
      final int _cursorIndexOfCheckUid = CursorUtil.getColumnIndexOrThrow(_cursor, "checkUid");
      // The list is sized to the row count up front. With no match the caller gets an empty list,
      // never null.
      final List<AcheChatEnableResult> _result = new ArrayList<AcheChatEnableResult>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AcheChatEnableResult _item;
        _item = new AcheChatEnableResult();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpMyUid;
        _tmpMyUid = _cursor.getLong(_cursorIndexOfMyUid);
        _item.setMyUid(_tmpMyUid);
        final long _tmpCheckUid;
        _tmpCheckUid = _cursor.getLong(_cursorIndexOfCheckUid);
        _item.setCheckUid(_tmpCheckUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
