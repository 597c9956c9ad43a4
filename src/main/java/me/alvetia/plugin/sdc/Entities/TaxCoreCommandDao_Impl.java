/*
 * Maps TaxCoreCommand objects to and from rows of the tax_core_command SQLite table through Room.
 * The constructor builds one reusable adapter or shared statement for each kind of write. Each
 * write method runs inside a transaction that commits only if setTransactionSuccessful is reached,
 * so an exception rolls it back. Reads acquire a RoomSQLiteQuery, walk the cursor to rebuild
 * entities, and then close the cursor and release the query in finally. Insert, update and delete
 * locate rows by uid, while markAsExecuted, markAsProcessed and find locate them by command_id.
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
public final class TaxCoreCommandDao_Impl implements TaxCoreCommandDao {
  // Database shared by every method; all transactions begin and end on it, and every adapter and
  // shared statement below is bound to it.
  private final RoomDatabase db;

  // Batch insert used by insertAll; OR ABORT makes a constraint conflict throw, which stops the
  // batch.
  private final EntityInsertionAdapter<TaxCoreCommand> __insertionAdapterOfTaxCoreCommand;

  // Single-row insert used by insert; OR IGNORE skips a conflicting row instead of throwing.
  private final EntityInsertionAdapter<TaxCoreCommand> __insertionAdapterOfTaxCoreCommand_1;

  // Deletes by uid only; none of the other fields of the passed entity are read.
  private final EntityDeletionOrUpdateAdapter<TaxCoreCommand> __deletionAdapterOfTaxCoreCommand;

  // Rewrites every column of the row whose uid equals the entity's uid.
  private final EntityDeletionOrUpdateAdapter<TaxCoreCommand> __updateAdapterOfTaxCoreCommand;

  // The shared statements are reused across calls, so each acquire must be paired with a release
  // before the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfMarkAsExecuted;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsProcessed;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TaxCoreCommandDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfTaxCoreCommand = new EntityInsertionAdapter<TaxCoreCommand>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL so SQLite assigns the next rowid; for example
        // uid 0 yields a fresh id, while uid 7 is written as 7.
        return "INSERT OR ABORT INTO `tax_core_command` (`uid`,`command_id`,`type`,`payload`,`executed_at`,`processed_at`,`card_uid`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxCoreCommand value) {
        // Parameters are bound in the column order of the query above; nullable strings go through
        // bindNull because Android's bindString rejects null.
        stmt.bindLong(1, value.uid);
        if (value.command_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.command_id);
        }
        // type is a primitive int, so it is always bound as a number and never as NULL.
        stmt.bindLong(3, value.type);
        if (value.payload == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.payload);
        }
        if (value.executed_at == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.executed_at);
        }
        if (value.processed_at == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.processed_at);
        }
        if (value.card_uid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.card_uid);
        }
      }
    };
    this.__insertionAdapterOfTaxCoreCommand_1 = new EntityInsertionAdapter<TaxCoreCommand>(__db) {
      @Override
      public String createQuery() {
        // Same column list and binding as the first insert; only the conflict clause differs.
        return "INSERT OR IGNORE INTO `tax_core_command` (`uid`,`command_id`,`type`,`payload`,`executed_at`,`processed_at`,`card_uid`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxCoreCommand value) {
        stmt.bindLong(1, value.uid);
        if (value.command_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.command_id);
        }
        stmt.bindLong(3, value.type);
        if (value.payload == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.payload);
        }
        if (value.executed_at == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.executed_at);
        }
        if (value.processed_at == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.processed_at);
        }
        if (value.card_uid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.card_uid);
        }
      }
    };
    this.__deletionAdapterOfTaxCoreCommand = new EntityDeletionOrUpdateAdapter<TaxCoreCommand>(__db) {
      @Override
      public String createQuery() {
        // The bind below supplies only value.uid for this single parameter.
        return "DELETE FROM `tax_core_command` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxCoreCommand value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__updateAdapterOfTaxCoreCommand = new EntityDeletionOrUpdateAdapter<TaxCoreCommand>(__db) {
      @Override
      public String createQuery() {
        // uid appears twice: parameter 1 sets it and parameter 8 selects the row, both from
        // value.uid, so the key is never changed; if no row has that uid nothing is written.
        return "UPDATE OR ABORT `tax_core_command` SET `uid` = ?,`command_id` = ?,`type` = ?,`payload` = ?,`executed_at` = ?,`processed_at` = ?,`card_uid` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxCoreCommand value) {
        stmt.bindLong(1, value.uid);
        if (value.command_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.command_id);
        }
        stmt.bindLong(3, value.type);
        if (value.payload == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.payload);
        }
        if (value.executed_at == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.executed_at);
        }
        if (value.processed_at == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.processed_at);
        }
        if (value.card_uid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.card_uid);
        }
        stmt.bindLong(8, value.uid);
      }
    };
    this.__preparedStmtOfMarkAsExecuted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by command_id, so every row sharing that id is updated, and a NULL id matches no
        // row because NULL = NULL is not true in SQL.
        final String _query = "UPDATE tax_core_command SET executed_at=? WHERE command_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsProcessed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tax_core_command SET processed_at=? WHERE command_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in one statement; no per-row adapter is involved.
        final String _query = "DELETE FROM tax_core_command";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final TaxCoreCommand... TaxCoreCommands) {
    // Rejects calls made inside a suspending (coroutine) transaction, where this blocking call is
    // not allowed.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // All rows share one transaction: a conflict on any of them throws before
      // setTransactionSuccessful, so endTransaction rolls back the rows already inserted.
      this.__insertionAdapterOfTaxCoreCommand.insert(TaxCoreCommands);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public Long insert(final TaxCoreCommand TaxCoreCommand) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Returns the new rowid; with OR IGNORE a skipped row yields -1 from Android's executeInsert
      // rather than an exception.
      final Long _result = this.__insertionAdapterOfTaxCoreCommand_1.insertAndReturnId(TaxCoreCommand);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void delete(final TaxCoreCommand TaxCoreCommand) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Runs the DELETE once for this entity; a uid with no row deletes nothing and raises no
      // error.
      this.__deletionAdapterOfTaxCoreCommand.handle(TaxCoreCommand);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void update(final TaxCoreCommand TaxCoreCommand) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // The count of changed rows is discarded, so callers cannot tell whether the uid existed.
      this.__updateAdapterOfTaxCoreCommand.handle(TaxCoreCommand);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void upsert(final TaxCoreCommand command) {
    // Delegates to the interface's default upsert so whatever reads and writes it makes commit or
    // roll back together.
    this.db.beginTransaction();
    try {
      TaxCoreCommandDao.super.upsert(command);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void markAsExecuted(final String timestamp, final String command_id) {
    this.db.assertNotSuspendingTransaction();
    // The cached statement is bound before the transaction begins; release in finally returns it
    // even if the update throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkAsExecuted.acquire();
    int _argIndex = 1;
    // A null timestamp is bound as NULL, which clears executed_at on the matched rows.
    if (timestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, timestamp);
    }
    _argIndex = 2;
    // A null command_id binds NULL, and the WHERE clause then updates no row.
    if (command_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, command_id);
    }
    this.db.beginTransaction();
    try {
      // The affected-row count is ignored, so an unknown command_id is a silent no-op.
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.__preparedStmtOfMarkAsExecuted.release(_stmt);
    }
  }

  @Override
  public void markAsProcessed(final String timestamp, final String command_id) {
    this.db.assertNotSuspendingTransaction();
    // Same acquire, bind, execute and release sequence as markAsExecuted, but writes processed_at.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkAsProcessed.acquire();
    int _argIndex = 1;
    if (timestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, timestamp);
    }
    _argIndex = 2;
    // As in markAsExecuted, a null command_id matches no row.
    if (command_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, command_id);
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.__preparedStmtOfMarkAsProcessed.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    this.db.beginTransaction();
    try {
      // The deleted count is discarded; an already empty table is not an error.
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TaxCoreCommand> getAll() {
    final String _sql = "SELECT * FROM tax_core_command";
    // The query has no parameters, so it is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory and null gives no cancellation signal,
    // so the live cursor must be closed in finally.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if the table lacks one of these columns.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "command_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfExecutedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "executed_at");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCardUid = CursorUtil.getColumnIndexOrThrow(_cursor, "card_uid");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<TaxCoreCommand> _result = new ArrayList<TaxCoreCommand>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpCommand_id;
        if (_cursor.isNull(_cursorIndexOfCommandId)) {
          _tmpCommand_id = null;
        } else {
          _tmpCommand_id = _cursor.getString(_cursorIndexOfCommandId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpCard_uid;
        if (_cursor.isNull(_cursorIndexOfCardUid)) {
          _tmpCard_uid = null;
        } else {
          _tmpCard_uid = _cursor.getString(_cursorIndexOfCardUid);
        }
        // The constructor takes only command_id, type, payload and card_uid; uid and both
        // timestamps are assigned after construction.
        final TaxCoreCommand _item = new TaxCoreCommand(_tmpCommand_id,_tmpType,_tmpPayload,_tmpCard_uid);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfExecutedAt)) {
          _item.executed_at = null;
        } else {
          _item.executed_at = _cursor.getString(_cursorIndexOfExecutedAt);
        }
        if (_cursor.isNull(_cursorIndexOfProcessedAt)) {
          _item.processed_at = null;
        } else {
          _item.processed_at = _cursor.getString(_cursorIndexOfProcessedAt);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaxCoreCommand> loadAllByIds(final int[] commandIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built per call because the number of placeholders depends on the array length.
    _stringBuilder.append("SELECT * FROM tax_core_command WHERE uid IN (");
    // A null array throws NullPointerException here, before any query runs.
    final int _inputSize = commandIds.length;
    // One placeholder per id: for {3, 8, 9} the SQL ends in IN (?,?,?) and the loop binds 3, 8 and
    // 9 to parameters 1, 2 and 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : commandIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "command_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfExecutedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "executed_at");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCardUid = CursorUtil.getColumnIndexOrThrow(_cursor, "card_uid");
      // Ids with no row add nothing, and an id repeated in the array still returns its row once,
      // so the list can be shorter than the input.
      final List<TaxCoreCommand> _result = new ArrayList<TaxCoreCommand>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpCommand_id;
        if (_cursor.isNull(_cursorIndexOfCommandId)) {
          _tmpCommand_id = null;
        } else {
          _tmpCommand_id = _cursor.getString(_cursorIndexOfCommandId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpCard_uid;
        if (_cursor.isNull(_cursorIndexOfCardUid)) {
          _tmpCard_uid = null;
        } else {
          _tmpCard_uid = _cursor.getString(_cursorIndexOfCardUid);
        }
        final TaxCoreCommand _item_1 = new TaxCoreCommand(_tmpCommand_id,_tmpType,_tmpPayload,_tmpCard_uid);
        _item_1.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfExecutedAt)) {
          _item_1.executed_at = null;
        } else {
          _item_1.executed_at = _cursor.getString(_cursorIndexOfExecutedAt);
        }
        if (_cursor.isNull(_cursorIndexOfProcessedAt)) {
          _item_1.processed_at = null;
        } else {
          _item_1.processed_at = _cursor.getString(_cursorIndexOfProcessedAt);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TaxCoreCommand find(final String command_id) {
    final String _sql = "SELECT * FROM tax_core_command where command_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null command_id becomes command_id = NULL, which matches nothing, so find then returns
    // null.
    if (command_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, command_id);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "command_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfExecutedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "executed_at");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCardUid = CursorUtil.getColumnIndexOrThrow(_cursor, "card_uid");
      final TaxCoreCommand _result;
      // Only the first row is mapped; if several rows share the id, which one comes first is not
      // fixed because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        final String _tmpCommand_id;
        if (_cursor.isNull(_cursorIndexOfCommandId)) {
          _tmpCommand_id = null;
        } else {
          _tmpCommand_id = _cursor.getString(_cursorIndexOfCommandId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpCard_uid;
        if (_cursor.isNull(_cursorIndexOfCardUid)) {
          _tmpCard_uid = null;
        } else {
          _tmpCard_uid = _cursor.getString(_cursorIndexOfCardUid);
        }
        _result = new TaxCoreCommand(_tmpCommand_id,_tmpType,_tmpPayload,_tmpCard_uid);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfExecutedAt)) {
          _result.executed_at = null;
        } else {
          _result.executed_at = _cursor.getString(_cursorIndexOfExecutedAt);
        }
        if (_cursor.isNull(_cursorIndexOfProcessedAt)) {
          _result.processed_at = null;
        } else {
          _result.processed_at = _cursor.getString(_cursorIndexOfProcessedAt);
        }
      } else {
        // An empty result gives null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TaxCoreCommand findByType(final int type) {
    // Returns at most one command of the given type; with several rows of that type the query has
    // no ORDER BY, so which one is returned is not guaranteed.
    final String _sql = "SELECT * FROM tax_core_command where type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "command_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfExecutedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "executed_at");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCardUid = CursorUtil.getColumnIndexOrThrow(_cursor, "card_uid");
      final TaxCoreCommand _result;
      // No row of that type makes the method return null.
      if(_cursor.moveToFirst()) {
        final String _tmpCommand_id;
        if (_cursor.isNull(_cursorIndexOfCommandId)) {
          _tmpCommand_id = null;
        } else {
          _tmpCommand_id = _cursor.getString(_cursorIndexOfCommandId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpCard_uid;
        if (_cursor.isNull(_cursorIndexOfCardUid)) {
          _tmpCard_uid = null;
        } else {
          _tmpCard_uid = _cursor.getString(_cursorIndexOfCardUid);
        }
        _result = new TaxCoreCommand(_tmpCommand_id,_tmpType,_tmpPayload,_tmpCard_uid);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfExecutedAt)) {
          _result.executed_at = null;
        } else {
          _result.executed_at = _cursor.getString(_cursorIndexOfExecutedAt);
        }
        if (_cursor.isNull(_cursorIndexOfProcessedAt)) {
          _result.processed_at = null;
        } else {
          _result.processed_at = _cursor.getString(_cursorIndexOfProcessedAt);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No column needs a TypeConverter, since each field maps to an integer or text column, so the
    // list is empty.
    return Collections.emptyList();
  }
}
