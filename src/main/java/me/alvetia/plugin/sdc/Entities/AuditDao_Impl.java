/*
 * Maps rows of the `audit` table to Audit objects and back through Room on Android. The
 * constructor builds an insertion adapter, a delete-by-uid adapter and two reusable UPDATE
 * statements, all tied to the RoomDatabase held in __db. Each write method runs its statement
 * inside a transaction on that database. Each read method binds its argument, runs SQL through
 * DBUtil.query, looks up the nine column indexes by name and copies rows into Audit objects,
 * closing the cursor and releasing the query in a finally block. Single-row reads return null when
 * nothing matches, and list reads return an empty list.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AuditDao over one RoomDatabase. Every DAO method except the static
 * getRequiredConverters starts with assertNotSuspendingTransaction, so none of them may be called
 * from inside a suspending (coroutine) transaction.
 */
@SuppressWarnings("unchecked")
public final class AuditDao_Impl implements AuditDao {
  /**
   * Shared by every adapter and statement below; all transactions and cursors in this class go
   * through this one database.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Audit in one INSERT, binding its nine fields in the column order of the query.
   */
  private final EntityInsertionAdapter<Audit> __insertionAdapterOfAudit;

  /**
   * Deletes by uid alone; every other field of the Audit passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Audit> __deletionAdapterOfAudit;

  /**
   * Holds one compiled UPDATE that is reused across calls. Each acquire must be matched by a
   * release, or later calls cannot reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetArpSubmittedAt;

  /**
   * Reusable UPDATE for closed_at, with the same acquire and release pairing as the statement
   * above.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetClosedAt;

  /**
   * Only builds the adapters and statements. The SQL in each createQuery is compiled when a
   * statement is first used, not here.
   */
  public AuditDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudit = new EntityInsertionAdapter<Audit>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a uid of 0 as NULL, so an Audit whose uid was never set is not
        // written with the literal key 0. OR ABORT makes a constraint conflict fail the statement
        // with an exception rather than replacing or skipping the row. `limit` is quoted because
        // LIMIT is an SQL keyword.
        return "INSERT OR ABORT INTO `audit` (`uid`,`type`,`se_uid`,`arp`,`sum`,`limit`,`created_at`,`arp_submitted_at`,`closed_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Audit value) {
        // uid is a primitive and is bound directly; a value of 0 reaches nullif in the SQL and
        // becomes NULL there.
        stmt.bindLong(1, value.uid);
        // Each nullable field is checked before binding, because bindLong takes a primitive long
        // and a null Long would fail on unboxing. Positions 2 to 9 must follow the column list in
        // the INSERT. Reordering either side alone would write values into the wrong columns.
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        if (value.se_uid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.se_uid);
        }
        if (value.arp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.arp);
        }
        if (value.sum == null) {
          stmt.bindNull(5);
        } else {
          // sum is unboxed here. For example, a sum of 1500 is bound as the integer 1500 at
          // position 5.
          stmt.bindLong(5, value.sum);
        }
        if (value.limit == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.limit);
        }
        if (value.created_at == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.created_at);
        }
        if (value.arp_submitted_at == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.arp_submitted_at);
        }
        if (value.closed_at == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.closed_at);
        }
      }
    };
    // Room calls bind for each entity that handle receives. The single parameter is the primary
    // key.
    this.__deletionAdapterOfAudit = new EntityDeletionOrUpdateAdapter<Audit>(__db) {
      @Override
      public String createQuery() {
        // If no row has that uid, nothing is deleted and no error is raised.
        return "DELETE FROM `audit` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Audit value) {
        // Only the key is bound, so an Audit rebuilt with the right uid and different field values
        // still deletes the stored row.
        stmt.bindLong(1, value.uid);
      }
    };
    this.__preparedStmtOfSetArpSubmittedAt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the timestamp and parameter 2 is the uid. setArpSubmittedAt binds them in
        // that order.
        final String _query = "UPDATE audit SET arp_submitted_at = ? WHERE uid =?";
        return _query;
      }
    };
    this.__preparedStmtOfSetClosedAt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row whose closed_at is set drops out of getActiveAudits and both getLastActiveAudit
        // methods, since those filter on closed_at IS NULL.
        final String _query = "UPDATE audit SET closed_at = ? WHERE uid =?";
        return _query;
      }
    };
  }

  /**
   * Inserts one audit in its own transaction. The assigned row id is not returned to the caller.
   */
  @Override
  public void insert(Audit audit) {
    // Throws if the caller is inside a suspending transaction, which must run its queries through
    // its own dispatcher.
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, for example on an OR ABORT conflict, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudit.insert(audit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose uid matches the given Audit, inside its own transaction.
   */
  @Override
  public void delete(Audit audit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the uid and runs the DELETE. The number of deleted rows is discarded, so
      // deleting a missing audit is silent.
      __deletionAdapterOfAudit.handle(audit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes or clears arp_submitted_at on one audit row. Binding happens before the transaction,
   * and only the execution runs inside it.
   */
  @Override
  public void setArpSubmittedAt(Integer audit_uid, Long submitted_at) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It is handed back by release in the finally block
    // below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetArpSubmittedAt.acquire();
    int _argIndex = 1;
    // A null submitted_at binds NULL, which clears the timestamp on the matching row.
    if (submitted_at == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, submitted_at);
    }
    _argIndex = 2;
    // A null audit_uid binds NULL. uid = NULL is never true in SQL, so the update then changes no
    // rows.
    if (audit_uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, audit_uid);
    }
    __db.beginTransaction();
    try {
      // The affected row count is discarded, so an unknown uid updates nothing without any error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in finally after endTransaction, so the shared statement is returned even
      // when execution throws. Without it, later calls could not reuse this statement.
      __preparedStmtOfSetArpSubmittedAt.release(_stmt);
    }
  }

  /**
   * Sets closed_at on one audit, closing it, or clears it when closed_at is null, which makes the
   * row count as active again for the closed_at IS NULL queries.
   */
  @Override
  public void setClosedAt(Integer audit_uid, Long closed_at) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetClosedAt.acquire();
    int _argIndex = 1;
    // Position 1 holds the timestamp and position 2 the uid, matching the order of the
    // placeholders in the UPDATE.
    if (closed_at == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, closed_at);
    }
    _argIndex = 2;
    // As in setArpSubmittedAt, a null audit_uid binds NULL and matches no row.
    if (audit_uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, audit_uid);
    }
    __db.beginTransaction();
    try {
      // The row count is ignored. Callers cannot tell from this method whether the audit existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the shared statement even on failure, so the next setClosedAt can reuse it.
      __preparedStmtOfSetClosedAt.release(_stmt);
    }
  }

  /**
   * Reads every audit row into a new list, in whatever order SQLite returns them, since the query
   * has no ORDER BY.
   */
  @Override
  public List<Audit> getAll() {
    final String _sql = "SELECT * FROM audit";
    // acquire takes a pooled query object sized for zero arguments; it goes back to the pool in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null means no cancellation signal
    // is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once, before the loop. getColumnIndexOrThrow throws if a
      // column is missing, so a schema change that drops or renames one fails on the first read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "se_uid");
      final int _cursorIndexOfArp = CursorUtil.getColumnIndexOrThrow(_cursor, "arp");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "limit");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfArpSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arp_submitted_at");
      final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
      // The initial capacity is the row count. Zero rows give an empty list, not null.
      final List<Audit> _result = new ArrayList<Audit>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, including the
      // first.
      while (_cursor.moveToNext()) {
        final Audit _item;
        final String _tmpType;
        // Every nullable column is tested with isNull first. getString and getLong cannot report
        // SQL NULL the way the boxed fields can.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpSe_uid;
        if (_cursor.isNull(_cursorIndexOfSeUid)) {
          _tmpSe_uid = null;
        } else {
          _tmpSe_uid = _cursor.getString(_cursorIndexOfSeUid);
        }
        final String _tmpArp;
        if (_cursor.isNull(_cursorIndexOfArp)) {
          _tmpArp = null;
        } else {
          _tmpArp = _cursor.getString(_cursorIndexOfArp);
        }
        final Long _tmpSum;
        if (_cursor.isNull(_cursorIndexOfSum)) {
          _tmpSum = null;
        } else {
          _tmpSum = _cursor.getLong(_cursorIndexOfSum);
        }
        final Long _tmpLimit;
        if (_cursor.isNull(_cursorIndexOfLimit)) {
          _tmpLimit = null;
        } else {
          _tmpLimit = _cursor.getLong(_cursorIndexOfLimit);
        }
        // The constructor takes arp, sum, limit, type, se_uid, which is not the table's column
        // order. Swapping arp and type here would compile, because both are strings, but would
        // silently mix the values. The remaining fields are set afterwards.
        _item = new Audit(_tmpArp,_tmpSum,_tmpLimit,_tmpType,_tmpSe_uid);
        // uid is read with getInt and no null check, as the only non-boxed field.
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _item.created_at = null;
        } else {
          _item.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfArpSubmittedAt)) {
          _item.arp_submitted_at = null;
        } else {
          _item.arp_submitted_at = _cursor.getLong(_cursorIndexOfArpSubmittedAt);
        }
        if (_cursor.isNull(_cursorIndexOfClosedAt)) {
          _item.closed_at = null;
        } else {
          _item.closed_at = _cursor.getLong(_cursorIndexOfClosedAt);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when mapping throws.
      // The released query belongs to the pool again, so _statement must not be used after this.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same row mapping as getAll, limited to rows whose closed_at is NULL. Every Audit returned
   * therefore has closed_at null.
   */
  @Override
  public List<Audit> getActiveAudits() {
    // The filter uses IS NULL because closed_at = NULL would match nothing.
    final String _sql = "SELECT * FROM audit WHERE closed_at IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "se_uid");
      final int _cursorIndexOfArp = CursorUtil.getColumnIndexOrThrow(_cursor, "arp");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "limit");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfArpSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arp_submitted_at");
      final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
      // An empty result, meaning every audit is closed, gives an empty list.
      final List<Audit> _result = new ArrayList<Audit>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Audit _item;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpSe_uid;
        if (_cursor.isNull(_cursorIndexOfSeUid)) {
          _tmpSe_uid = null;
        } else {
          _tmpSe_uid = _cursor.getString(_cursorIndexOfSeUid);
        }
        final String _tmpArp;
        if (_cursor.isNull(_cursorIndexOfArp)) {
          _tmpArp = null;
        } else {
          _tmpArp = _cursor.getString(_cursorIndexOfArp);
        }
        final Long _tmpSum;
        if (_cursor.isNull(_cursorIndexOfSum)) {
          _tmpSum = null;
        } else {
          _tmpSum = _cursor.getLong(_cursorIndexOfSum);
        }
        final Long _tmpLimit;
        if (_cursor.isNull(_cursorIndexOfLimit)) {
          _tmpLimit = null;
        } else {
          _tmpLimit = _cursor.getLong(_cursorIndexOfLimit);
        }
        // Same argument order as in getAll: arp, sum, limit, type, se_uid.
        _item = new Audit(_tmpArp,_tmpSum,_tmpLimit,_tmpType,_tmpSe_uid);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _item.created_at = null;
        } else {
          _item.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfArpSubmittedAt)) {
          _item.arp_submitted_at = null;
        } else {
          _item.arp_submitted_at = _cursor.getLong(_cursorIndexOfArpSubmittedAt);
        }
        if (_cursor.isNull(_cursorIndexOfClosedAt)) {
          _item.closed_at = null;
        } else {
          _item.closed_at = _cursor.getLong(_cursorIndexOfClosedAt);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest open audit, or null when every audit is closed or the table is empty.
   */
  @Override
  public Audit getLastActiveAudit() {
    // Sorting created_at in descending order and keeping one row picks the latest open audit. For
    // example, open rows created at 100 and 250 give the one at 250. SQLite sorts NULL below all
    // values, so a row with a null created_at is picked only when no open row has a timestamp.
    final String _sql = "SELECT * FROM audit WHERE closed_at IS NULL ORDER BY created_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "se_uid");
      final int _cursorIndexOfArp = CursorUtil.getColumnIndexOrThrow(_cursor, "arp");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "limit");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfArpSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arp_submitted_at");
      final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
      final Audit _result;
      // moveToFirst returns false on an empty result, which leads to the null branch below.
      if(_cursor.moveToFirst()) {
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpSe_uid;
        if (_cursor.isNull(_cursorIndexOfSeUid)) {
          _tmpSe_uid = null;
        } else {
          _tmpSe_uid = _cursor.getString(_cursorIndexOfSeUid);
        }
        final String _tmpArp;
        if (_cursor.isNull(_cursorIndexOfArp)) {
          _tmpArp = null;
        } else {
          _tmpArp = _cursor.getString(_cursorIndexOfArp);
        }
        final Long _tmpSum;
        if (_cursor.isNull(_cursorIndexOfSum)) {
          _tmpSum = null;
        } else {
          _tmpSum = _cursor.getLong(_cursorIndexOfSum);
        }
        final Long _tmpLimit;
        if (_cursor.isNull(_cursorIndexOfLimit)) {
          _tmpLimit = null;
        } else {
          _tmpLimit = _cursor.getLong(_cursorIndexOfLimit);
        }
        _result = new Audit(_tmpArp,_tmpSum,_tmpLimit,_tmpType,_tmpSe_uid);
        // uid is copied after construction, so the returned object can be passed straight to
        // delete or the setters.
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _result.created_at = null;
        } else {
          _result.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfArpSubmittedAt)) {
          _result.arp_submitted_at = null;
        } else {
          _result.arp_submitted_at = _cursor.getLong(_cursorIndexOfArpSubmittedAt);
        }
        if (_cursor.isNull(_cursorIndexOfClosedAt)) {
          _result.closed_at = null;
        } else {
          _result.closed_at = _cursor.getLong(_cursorIndexOfClosedAt);
        }
      } else {
        // Null here means there is no open audit, not an error.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like getLastActiveAudit() but limited to rows whose se_uid equals the argument.
   */
  @Override
  public Audit getLastActiveAudit(String uid) {
    // The SQL has one placeholder, which is why the query is acquired with an argument count of 1.
    final String _sql = "SELECT * FROM audit WHERE closed_at IS NULL AND se_uid = ? ORDER BY created_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uid binds NULL, and se_uid = NULL never matches, so the result is null even if open
    // rows with a null se_uid exist.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "se_uid");
      final int _cursorIndexOfArp = CursorUtil.getColumnIndexOrThrow(_cursor, "arp");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "limit");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfArpSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arp_submitted_at");
      final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
      final Audit _result;
      // Only the first row is read; LIMIT 1 already guarantees there is at most one.
      if(_cursor.moveToFirst()) {
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpSe_uid;
        if (_cursor.isNull(_cursorIndexOfSeUid)) {
          _tmpSe_uid = null;
        } else {
          _tmpSe_uid = _cursor.getString(_cursorIndexOfSeUid);
        }
        final String _tmpArp;
        if (_cursor.isNull(_cursorIndexOfArp)) {
          _tmpArp = null;
        } else {
          _tmpArp = _cursor.getString(_cursorIndexOfArp);
        }
        final Long _tmpSum;
        if (_cursor.isNull(_cursorIndexOfSum)) {
          _tmpSum = null;
        } else {
          _tmpSum = _cursor.getLong(_cursorIndexOfSum);
        }
        final Long _tmpLimit;
        if (_cursor.isNull(_cursorIndexOfLimit)) {
          _tmpLimit = null;
        } else {
          _tmpLimit = _cursor.getLong(_cursorIndexOfLimit);
        }
        _result = new Audit(_tmpArp,_tmpSum,_tmpLimit,_tmpType,_tmpSe_uid);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _result.created_at = null;
        } else {
          _result.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfArpSubmittedAt)) {
          _result.arp_submitted_at = null;
        } else {
          _result.arp_submitted_at = _cursor.getLong(_cursorIndexOfArpSubmittedAt);
        }
        if (_cursor.isNull(_cursorIndexOfClosedAt)) {
          _result.closed_at = null;
        } else {
          _result.closed_at = _cursor.getLong(_cursorIndexOfClosedAt);
        }
      } else {
        // No open audit exists for this se_uid.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the most recently created audit, open or closed, or null for an empty table.
   */
  @Override
  public Audit getLastAudit() {
    // With no closed_at filter, a closed row created at 300 beats an open row created at 200.
    final String _sql = "SELECT * FROM audit ORDER BY created_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "se_uid");
      final int _cursorIndexOfArp = CursorUtil.getColumnIndexOrThrow(_cursor, "arp");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "limit");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfArpSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arp_submitted_at");
      final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
      final Audit _result;
      // Only one row is mapped, so the result is a single Audit rather than a list.
      if(_cursor.moveToFirst()) {
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpSe_uid;
        if (_cursor.isNull(_cursorIndexOfSeUid)) {
          _tmpSe_uid = null;
        } else {
          _tmpSe_uid = _cursor.getString(_cursorIndexOfSeUid);
        }
        final String _tmpArp;
        if (_cursor.isNull(_cursorIndexOfArp)) {
          _tmpArp = null;
        } else {
          _tmpArp = _cursor.getString(_cursorIndexOfArp);
        }
        final Long _tmpSum;
        if (_cursor.isNull(_cursorIndexOfSum)) {
          _tmpSum = null;
        } else {
          _tmpSum = _cursor.getLong(_cursorIndexOfSum);
        }
        final Long _tmpLimit;
        if (_cursor.isNull(_cursorIndexOfLimit)) {
          _tmpLimit = null;
        } else {
          _tmpLimit = _cursor.getLong(_cursorIndexOfLimit);
        }
        _result = new Audit(_tmpArp,_tmpSum,_tmpLimit,_tmpType,_tmpSe_uid);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _result.created_at = null;
        } else {
          _result.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfArpSubmittedAt)) {
          _result.arp_submitted_at = null;
        } else {
          _result.arp_submitted_at = _cursor.getLong(_cursorIndexOfArpSubmittedAt);
        }
        if (_cursor.isNull(_cursorIndexOfClosedAt)) {
          _result.closed_at = null;
        } else {
          _result.closed_at = _cursor.getLong(_cursorIndexOfClosedAt);
        }
      } else {
        // Null is returned only when the table has no rows.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like getLastAudit restricted to one se_uid. Unlike getLastActiveAudit(String), it can return a
   * closed audit.
   */
  @Override
  public Audit getLastAuditForUid(String se_uid) {
    final String _sql = "SELECT * FROM audit where se_uid = ? ORDER BY created_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null se_uid binds NULL and matches no row, so the method then returns null.
    if (se_uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, se_uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "se_uid");
      final int _cursorIndexOfArp = CursorUtil.getColumnIndexOrThrow(_cursor, "arp");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "limit");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfArpSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arp_submitted_at");
      final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
      final Audit _result;
      if(_cursor.moveToFirst()) {
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpSe_uid;
        if (_cursor.isNull(_cursorIndexOfSeUid)) {
          _tmpSe_uid = null;
        } else {
          _tmpSe_uid = _cursor.getString(_cursorIndexOfSeUid);
        }
        final String _tmpArp;
        if (_cursor.isNull(_cursorIndexOfArp)) {
          _tmpArp = null;
        } else {
          _tmpArp = _cursor.getString(_cursorIndexOfArp);
        }
        final Long _tmpSum;
        if (_cursor.isNull(_cursorIndexOfSum)) {
          _tmpSum = null;
        } else {
          _tmpSum = _cursor.getLong(_cursorIndexOfSum);
        }
        final Long _tmpLimit;
        if (_cursor.isNull(_cursorIndexOfLimit)) {
          _tmpLimit = null;
        } else {
          _tmpLimit = _cursor.getLong(_cursorIndexOfLimit);
        }
        // Built the same way as the other readers, with the constructor taking its five arguments
        // first.
        _result = new Audit(_tmpArp,_tmpSum,_tmpLimit,_tmpType,_tmpSe_uid);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _result.created_at = null;
        } else {
          _result.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfArpSubmittedAt)) {
          _result.arp_submitted_at = null;
        } else {
          _result.arp_submitted_at = _cursor.getLong(_cursorIndexOfArpSubmittedAt);
        }
        if (_cursor.isNull(_cursorIndexOfClosedAt)) {
          _result.closed_at = null;
        } else {
          _result.closed_at = _cursor.getLong(_cursorIndexOfClosedAt);
        }
      } else {
        // No audit exists for this se_uid, in any state.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up an audit by its arp value, or returns null when none matches.
   */
  @Override
  public Audit getAuditByArp(String arp) {
    // The query has neither ORDER BY nor LIMIT. If several rows share an arp, moveToFirst maps
    // whichever row SQLite yields first, and SQL does not fix that order.
    final String _sql = "SELECT * FROM audit WHERE arp = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null arp binds NULL, and arp = NULL never matches, so rows whose arp is NULL are not found
    // here.
    if (arp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, arp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "se_uid");
      final int _cursorIndexOfArp = CursorUtil.getColumnIndexOrThrow(_cursor, "arp");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "limit");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfArpSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arp_submitted_at");
      final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
      final Audit _result;
      // Any rows after the first are left unread and dropped when the cursor closes.
      if(_cursor.moveToFirst()) {
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpSe_uid;
        if (_cursor.isNull(_cursorIndexOfSeUid)) {
          _tmpSe_uid = null;
        } else {
          _tmpSe_uid = _cursor.getString(_cursorIndexOfSeUid);
        }
        final String _tmpArp;
        if (_cursor.isNull(_cursorIndexOfArp)) {
          _tmpArp = null;
        } else {
          _tmpArp = _cursor.getString(_cursorIndexOfArp);
        }
        final Long _tmpSum;
        if (_cursor.isNull(_cursorIndexOfSum)) {
          _tmpSum = null;
        } else {
          _tmpSum = _cursor.getLong(_cursorIndexOfSum);
        }
        final Long _tmpLimit;
        if (_cursor.isNull(_cursorIndexOfLimit)) {
          _tmpLimit = null;
        } else {
          _tmpLimit = _cursor.getLong(_cursorIndexOfLimit);
        }
        _result = new Audit(_tmpArp,_tmpSum,_tmpLimit,_tmpType,_tmpSe_uid);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _result.created_at = null;
        } else {
          _result.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfArpSubmittedAt)) {
          _result.arp_submitted_at = null;
        } else {
          _result.arp_submitted_at = _cursor.getLong(_cursorIndexOfArpSubmittedAt);
        }
        if (_cursor.isNull(_cursorIndexOfClosedAt)) {
          _result.closed_at = null;
        } else {
          _result.closed_at = _cursor.getLong(_cursorIndexOfClosedAt);
        }
      } else {
        // No row has this arp.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: the columns map only to strings and integers, which bind directly, so
   * no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
