/*
 * Implements the AuthenticationTokenDao contract over a Room database for the authentication_token
 * table, whose rows carry uid, token and expires_at. The constructor builds reusable insert,
 * delete and update adapters and two shared statements, all bound to the same database. Each write
 * method runs inside its own transaction, and each read scans a cursor and maps rows back to
 * AuthenticationToken objects. Cursors and pooled query objects are released in finally blocks, so
 * a failure while mapping rows does not leak them.
 */
package me.alvetia.plugin.sdc.Entities;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthenticationTokenDao_Impl implements AuthenticationTokenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AuthenticationToken> __insertionAdapterOfAuthenticationToken;

  private final EntityDeletionOrUpdateAdapter<AuthenticationToken> __deletionAdapterOfAuthenticationToken;

  private final EntityDeletionOrUpdateAdapter<AuthenticationToken> __updateAdapterOfAuthenticationToken;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AuthenticationTokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuthenticationToken = new EntityInsertionAdapter<AuthenticationToken>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a uid of 0 as NULL, so an entity whose uid was never set does not
        // claim key 0. OR IGNORE skips a conflicting row silently instead of throwing.
        return "INSERT OR IGNORE INTO `authentication_token` (`uid`,`token`,`expires_at`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticationToken value) {
        stmt.bindLong(1, value.uid);
        // Null fields go through bindNull because binding a null string to the statement is
        // rejected.
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.expires_at == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.expires_at);
        }
      }
    };
    this.__deletionAdapterOfAuthenticationToken = new EntityDeletionOrUpdateAdapter<AuthenticationToken>(__db) {
      @Override
      public String createQuery() {
        // Only uid is matched, so the other fields of the passed object do not matter, and a uid
        // not in the table deletes nothing.
        return "DELETE FROM `authentication_token` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticationToken value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__updateAdapterOfAuthenticationToken = new EntityDeletionOrUpdateAdapter<AuthenticationToken>(__db) {
      @Override
      public String createQuery() {
        // The fourth placeholder repeats uid as the row key. OR ABORT makes a constraint violation
        // abort the statement and throw.
        return "UPDATE OR ABORT `authentication_token` SET `uid` = ?,`token` = ?,`expires_at` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticationToken value) {
        stmt.bindLong(1, value.uid);
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.expires_at == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.expires_at);
        }
        // Index 4 binds the WHERE clause's uid, so the same uid both selects the row and is
        // written back unchanged.
        stmt.bindLong(4, value.uid);
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is expires_at and placeholder 2 is token, which is the reverse of the
        // parameter order of update(String, String) below.
        final String _query = "UPDATE authentication_token SET expires_at=? WHERE token = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM authentication_token";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final AuthenticationToken... authenticationTokens) {
    // Room checks that this blocking call is not made inside a suspending transaction before it
    // opens a transaction of its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All tokens are inserted in one transaction, so if any insert throws, endTransaction runs
      // without setTransactionSuccessful and every insert is rolled back. Ignored conflicts do not
      // throw.
      __insertionAdapterOfAuthenticationToken.insert(authenticationTokens);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final AuthenticationToken authenticationToken) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When OR IGNORE skips the row, no id is assigned and the result is -1, which the
      // interface's upsert relies on.
      final long _result = __insertionAdapterOfAuthenticationToken.insertAndReturnId(authenticationToken);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AuthenticationToken authenticationToken) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the affected row count, which is discarded here.
      __deletionAdapterOfAuthenticationToken.handle(authenticationToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AuthenticationToken authenticationToken) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAuthenticationToken.handle(authenticationToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final AuthenticationToken authenticationToken) {
    // The interface's default upsert runs inside this transaction, so its insert and any follow-up
    // update commit or roll back together. The methods it calls open transactions nested inside
    // this one.
    __db.beginTransaction();
    try {
      AuthenticationTokenDao.super.upsert(authenticationToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final String token, final String expires_at) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement or a fresh one if it is busy. The release in
    // the finally block returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    if (expires_at == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, expires_at);
    }
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    // Binding happens before the transaction opens. Every row with that token is updated, and none
    // are when the token is absent; a null token matches nothing, because "token = NULL" is never
    // true in SQL.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // A single statement removes every row in the table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AuthenticationToken> getAll() {
    final String _sql = "SELECT * FROM authentication_token";
    // The pooled query takes zero arguments and must be released, which the finally block does
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once per query. getColumnIndexOrThrow throws if a
      // column is missing from the result.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expires_at");
      // The list is pre-sized to the row count. An empty table gives an empty list, not null.
      final List<AuthenticationToken> _result = new ArrayList<AuthenticationToken>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpExpires_at;
        if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
          _tmpExpires_at = null;
        } else {
          _tmpExpires_at = _cursor.getString(_cursorIndexOfExpiresAt);
        }
        // token and expires_at go through the constructor, while uid is assigned afterwards from
        // the row.
        final AuthenticationToken _item = new AuthenticationToken(_tmpToken,_tmpExpires_at);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AuthenticationToken> loadAllByIds(final int[] tokenIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM authentication_token WHERE uid IN (");
    final int _inputSize = tokenIds.length;
    // One placeholder is written per id. For example, ids {3, 7} give "uid IN (?,?)", with 3 bound
    // at index 1 and 7 at index 2. tokenIds must be non-null, and a duplicated id still returns
    // its row only once.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : tokenIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expires_at");
      final List<AuthenticationToken> _result = new ArrayList<AuthenticationToken>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpExpires_at;
        if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
          _tmpExpires_at = null;
        } else {
          _tmpExpires_at = _cursor.getString(_cursorIndexOfExpiresAt);
        }
        final AuthenticationToken _item_1 = new AuthenticationToken(_tmpToken,_tmpExpires_at);
        _item_1.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AuthenticationToken last() {
    // SQLite sorts NULL as the smallest value, so rows with a null expires_at come last in DESC
    // order and are returned only when no other row exists.
    final String _sql = "SELECT * FROM authentication_token ORDER BY expires_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expires_at");
      final AuthenticationToken _result;
      // An empty table leaves moveToFirst false, so the method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpExpires_at;
        if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
          _tmpExpires_at = null;
        } else {
          _tmpExpires_at = _cursor.getString(_cursorIndexOfExpiresAt);
        }
        _result = new AuthenticationToken(_tmpToken,_tmpExpires_at);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list is returned because every entity field is an int or a String, which need no type
  // converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
