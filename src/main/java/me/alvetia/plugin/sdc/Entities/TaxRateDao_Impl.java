/*
 * Implements the TaxRateDao interface with Room, turning TaxRate objects into rows of the tax_rate
 * table and back. The constructor builds reusable statement adapters for five writes: an insert
 * that aborts on conflict, an insert that ignores conflicts, delete by uid, update by uid, and
 * delete-all. Each write method runs inside its own database transaction, so a thrown error rolls
 * it back. Read methods bind arguments in placeholder order to a pooled query, map cursor columns
 * by name into new TaxRate objects, and release the cursor and query in finally. The only state is
 * the database handle and the adapters, all set once at construction.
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
public final class TaxRateDao_Impl implements TaxRateDao {
  // Database handle shared by every adapter and method; all transactions and queries go through
  // it.
  private final RoomDatabase __db;

  // Multi-row insert with OR ABORT: a constraint conflict throws and fails the whole insertAll
  // batch.
  private final EntityInsertionAdapter<TaxRate> __insertionAdapterOfTaxRate;

  // Single-row insert with OR IGNORE: a conflicting row is skipped instead of raising an error.
  private final EntityInsertionAdapter<TaxRate> __insertionAdapterOfTaxRate_1;

  // Deletes by primary key only; the other fields of the passed TaxRate are not bound.
  private final EntityDeletionOrUpdateAdapter<TaxRate> __deletionAdapterOfTaxRate;

  // Rewrites every column of the row whose uid matches the entity's uid.
  private final EntityDeletionOrUpdateAdapter<TaxRate> __updateAdapterOfTaxRate;

  // Pooled statement for deleteAll; it must be acquired before use and released afterwards so it
  // can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only prepares the adapters and SQL text; nothing is sent to the database until a DAO method
  // runs.
  public TaxRateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaxRate = new EntityInsertionAdapter<TaxRate>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so an entity with no key yet does not store 0
        // as its key; a nonzero uid such as 7 is written as is. The eight bound values must follow
        // this column order.
        return "INSERT OR ABORT INTO `tax_rate` (`uid`,`tax_group_id`,`tax_category_type`,`tax_category_name`,`tax_category_order_id`,`tax_rate_label`,`tax_rate`,`valid_from`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxRate value) {
        // Bind indexes 1 to 8 match the column list in the SQL. Moving a column in the SQL without
        // changing these indexes would store values in the wrong columns.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.tax_group_id);
        stmt.bindLong(3, value.tax_category_type);
        // Nullable fields are checked before binding, because bindString and bindDouble need a
        // real value; a Java null becomes SQL NULL.
        if (value.tax_category_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.tax_category_name);
        }
        stmt.bindLong(5, value.tax_category_order_id);
        if (value.tax_rate_label == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.tax_rate_label);
        }
        if (value.tax_rate == null) {
          stmt.bindNull(7);
        } else {
          // The boxed Double is unboxed here, which is safe only because null was handled in the
          // branch above.
          stmt.bindDouble(7, value.tax_rate);
        }
        if (value.valid_from == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.valid_from);
        }
      }
    };
    this.__insertionAdapterOfTaxRate_1 = new EntityInsertionAdapter<TaxRate>(__db) {
      @Override
      public String createQuery() {
        // Same columns and nullif(?, 0) key handling as the abort variant; only the conflict
        // clause differs, which changes what insert() returns on a clash.
        return "INSERT OR IGNORE INTO `tax_rate` (`uid`,`tax_group_id`,`tax_category_type`,`tax_category_name`,`tax_category_order_id`,`tax_rate_label`,`tax_rate`,`valid_from`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxRate value) {
        // Binding is identical to the other insertion adapter, so any change to one column list
        // must be made in both.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.tax_group_id);
        stmt.bindLong(3, value.tax_category_type);
        if (value.tax_category_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.tax_category_name);
        }
        stmt.bindLong(5, value.tax_category_order_id);
        if (value.tax_rate_label == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.tax_rate_label);
        }
        if (value.tax_rate == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.tax_rate);
        }
        if (value.valid_from == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.valid_from);
        }
      }
    };
    this.__deletionAdapterOfTaxRate = new EntityDeletionOrUpdateAdapter<TaxRate>(__db) {
      @Override
      public String createQuery() {
        // uid is the only key used, so deleting an entity whose uid matches no row changes nothing
        // and raises no error.
        return "DELETE FROM `tax_rate` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxRate value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__updateAdapterOfTaxRate = new EntityDeletionOrUpdateAdapter<TaxRate>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: eight for SET in column order, then the uid again for WHERE. Since
        // uid is set to itself, the row keeps its key.
        return "UPDATE OR ABORT `tax_rate` SET `uid` = ?,`tax_group_id` = ?,`tax_category_type` = ?,`tax_category_name` = ?,`tax_category_order_id` = ?,`tax_rate_label` = ?,`tax_rate` = ?,`valid_from` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxRate value) {
        // The uid is bound twice, at index 1 for SET and at index 9 for WHERE; both must come from
        // the same value or the wrong row would be updated.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.tax_group_id);
        stmt.bindLong(3, value.tax_category_type);
        if (value.tax_category_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.tax_category_name);
        }
        stmt.bindLong(5, value.tax_category_order_id);
        if (value.tax_rate_label == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.tax_rate_label);
        }
        if (value.tax_rate == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.tax_rate);
        }
        if (value.valid_from == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.valid_from);
        }
        // The WHERE key goes last to match the final placeholder in the UPDATE text.
        stmt.bindLong(9, value.uid);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every tax_rate row is removed.
        final String _query = "DELETE FROM tax_rate";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final TaxRate... taxRates) {
    // Room checks that this blocking call is not running inside a suspending transaction before it
    // opens its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // OR ABORT applies per row. A conflict throws before setTransactionSuccessful, so
      // endTransaction rolls back rows already inserted in this call. An empty varargs array
      // inserts nothing and still commits.
      __insertionAdapterOfTaxRate.insert(taxRates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final TaxRate taxRate) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With OR IGNORE, a conflicting row is not inserted and the returned id is -1. Otherwise it
      // is the new rowid.
      long _result = __insertionAdapterOfTaxRate_1.insertAndReturnId(taxRate);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TaxRate taxRate) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the uid and runs the delete once; its affected-row count is dropped here.
      __deletionAdapterOfTaxRate.handle(taxRate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TaxRate taxRate) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A uid that matches no row updates nothing and is not reported, because the count from
      // handle is dropped.
      __updateAdapterOfTaxRate.handle(taxRate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final TaxRate taxRate) {
    // Unlike the other writes, this one makes no suspending-transaction check. It wraps the
    // interface's default upsert in one transaction, so whatever that default does commits
    // together or, if it throws, rolls back together.
    __db.beginTransaction();
    try {
      TaxRateDao.super.upsert(taxRate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in finally after
    // endTransaction, so it returns to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped. An already empty table simply deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TaxRate> getAll() {
    // No ORDER BY, so callers must not rely on the order of the returned list.
    final String _sql = "SELECT * FROM tax_rate";
    // Pooled query with zero bind arguments. It must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments, false and null, mean the cursor is not copied and no
    // cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name rather than position because SELECT * leaves column order to
      // the table schema. A missing column throws here instead of reading wrong data.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTaxGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_group_id");
      final int _cursorIndexOfTaxCategoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_type");
      final int _cursorIndexOfTaxCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_name");
      final int _cursorIndexOfTaxCategoryOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_order_id");
      final int _cursorIndexOfTaxRateLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate_label");
      final int _cursorIndexOfTaxRate = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate");
      final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_from");
      // getCount sizes the list up front. An empty table yields an empty list, never null.
      final List<TaxRate> _result = new ArrayList<TaxRate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaxRate _item;
        final int _tmpTax_group_id;
        // Integer columns are read straight with getInt. Only the four nullable fields go through
        // isNull, so they can map to Java null.
        _tmpTax_group_id = _cursor.getInt(_cursorIndexOfTaxGroupId);
        final int _tmpTax_category_type;
        _tmpTax_category_type = _cursor.getInt(_cursorIndexOfTaxCategoryType);
        final String _tmpTax_category_name;
        if (_cursor.isNull(_cursorIndexOfTaxCategoryName)) {
          _tmpTax_category_name = null;
        } else {
          _tmpTax_category_name = _cursor.getString(_cursorIndexOfTaxCategoryName);
        }
        final int _tmpTax_category_order_id;
        _tmpTax_category_order_id = _cursor.getInt(_cursorIndexOfTaxCategoryOrderId);
        final String _tmpTax_rate_label;
        if (_cursor.isNull(_cursorIndexOfTaxRateLabel)) {
          _tmpTax_rate_label = null;
        } else {
          _tmpTax_rate_label = _cursor.getString(_cursorIndexOfTaxRateLabel);
        }
        final Double _tmpTax_rate;
        if (_cursor.isNull(_cursorIndexOfTaxRate)) {
          _tmpTax_rate = null;
        } else {
          _tmpTax_rate = _cursor.getDouble(_cursorIndexOfTaxRate);
        }
        final Long _tmpValid_from;
        if (_cursor.isNull(_cursorIndexOfValidFrom)) {
          _tmpValid_from = null;
        } else {
          _tmpValid_from = _cursor.getLong(_cursorIndexOfValidFrom);
        }
        // The constructor takes tax_category_order_id last, unlike the table's column order, and
        // it takes no uid.
        _item = new TaxRate(_tmpTax_group_id,_tmpTax_category_type,_tmpTax_category_name,_tmpTax_rate_label,_tmpTax_rate,_tmpValid_from,_tmpTax_category_order_id);
        // uid is not a constructor argument, so it is assigned after construction from the row's
        // key.
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool, even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaxRate> loadAllByIds(final int[] taxRateIds) {
    // The IN list is built at run time with one placeholder per id. For example, ids {3, 5, 9}
    // give "uid IN (?,?,?)", bound at indexes 1 to 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM tax_rate WHERE uid IN (");
    // An empty array adds no placeholders. SQLite accepts an empty IN list, which matches nothing,
    // so the result is an empty list.
    final int _inputSize = taxRateIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders, or binding past the end fails.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids bind in array order starting at index 1. Duplicate ids still yield each matching row
    // only once, because IN is a set test.
    for (int _item : taxRateIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTaxGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_group_id");
      final int _cursorIndexOfTaxCategoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_type");
      final int _cursorIndexOfTaxCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_name");
      final int _cursorIndexOfTaxCategoryOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_order_id");
      final int _cursorIndexOfTaxRateLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate_label");
      final int _cursorIndexOfTaxRate = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate");
      final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_from");
      // Rows come back in no defined order and need not follow the order of taxRateIds. Ids with
      // no row are simply absent.
      final List<TaxRate> _result = new ArrayList<TaxRate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaxRate _item_1;
        final int _tmpTax_group_id;
        _tmpTax_group_id = _cursor.getInt(_cursorIndexOfTaxGroupId);
        final int _tmpTax_category_type;
        _tmpTax_category_type = _cursor.getInt(_cursorIndexOfTaxCategoryType);
        final String _tmpTax_category_name;
        if (_cursor.isNull(_cursorIndexOfTaxCategoryName)) {
          _tmpTax_category_name = null;
        } else {
          _tmpTax_category_name = _cursor.getString(_cursorIndexOfTaxCategoryName);
        }
        final int _tmpTax_category_order_id;
        _tmpTax_category_order_id = _cursor.getInt(_cursorIndexOfTaxCategoryOrderId);
        final String _tmpTax_rate_label;
        if (_cursor.isNull(_cursorIndexOfTaxRateLabel)) {
          _tmpTax_rate_label = null;
        } else {
          _tmpTax_rate_label = _cursor.getString(_cursorIndexOfTaxRateLabel);
        }
        final Double _tmpTax_rate;
        if (_cursor.isNull(_cursorIndexOfTaxRate)) {
          _tmpTax_rate = null;
        } else {
          _tmpTax_rate = _cursor.getDouble(_cursorIndexOfTaxRate);
        }
        final Long _tmpValid_from;
        if (_cursor.isNull(_cursorIndexOfValidFrom)) {
          _tmpValid_from = null;
        } else {
          _tmpValid_from = _cursor.getLong(_cursorIndexOfValidFrom);
        }
        // Same mapping as getAll: order_id is the last constructor argument, and uid is set
        // afterwards.
        _item_1 = new TaxRate(_tmpTax_group_id,_tmpTax_category_type,_tmpTax_category_name,_tmpTax_rate_label,_tmpTax_rate,_tmpValid_from,_tmpTax_category_order_id);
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
  public int getTaxGroupId(final Long timestamp) {
    // Picks the row with the latest valid_from strictly before the timestamp. With rows at 100
    // (group 1) and 200 (group 2), a timestamp of 200 gives group 1 and 201 gives group 2. Rows
    // whose valid_from is NULL never match.
    final String _sql = "SELECT tax_group_id FROM tax_rate WHERE valid_from < ? ORDER BY valid_from DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null timestamp binds NULL. The comparison valid_from < NULL is never true, so no row
    // matches and the method falls through to 0.
    if (timestamp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, timestamp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The query selects a single column, so index 0 is tax_group_id. At most one row exists
      // because of LIMIT 1.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // 0 is returned when no rate became valid before the timestamp, so callers cannot tell
        // this apart from a stored group id of 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaxRate> getTaxRatesByGroupId(final int groupId) {
    // Exact match on the group; an unknown group yields an empty list.
    final String _sql = "SELECT * FROM tax_rate WHERE tax_group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding and is the only argument.
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTaxGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_group_id");
      final int _cursorIndexOfTaxCategoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_type");
      final int _cursorIndexOfTaxCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_name");
      final int _cursorIndexOfTaxCategoryOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_order_id");
      final int _cursorIndexOfTaxRateLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate_label");
      final int _cursorIndexOfTaxRate = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate");
      final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_from");
      // Rows are mapped the same way as in getAll, and their order is undefined.
      final List<TaxRate> _result = new ArrayList<TaxRate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaxRate _item;
        final int _tmpTax_group_id;
        _tmpTax_group_id = _cursor.getInt(_cursorIndexOfTaxGroupId);
        final int _tmpTax_category_type;
        _tmpTax_category_type = _cursor.getInt(_cursorIndexOfTaxCategoryType);
        final String _tmpTax_category_name;
        if (_cursor.isNull(_cursorIndexOfTaxCategoryName)) {
          _tmpTax_category_name = null;
        } else {
          _tmpTax_category_name = _cursor.getString(_cursorIndexOfTaxCategoryName);
        }
        final int _tmpTax_category_order_id;
        _tmpTax_category_order_id = _cursor.getInt(_cursorIndexOfTaxCategoryOrderId);
        final String _tmpTax_rate_label;
        if (_cursor.isNull(_cursorIndexOfTaxRateLabel)) {
          _tmpTax_rate_label = null;
        } else {
          _tmpTax_rate_label = _cursor.getString(_cursorIndexOfTaxRateLabel);
        }
        final Double _tmpTax_rate;
        if (_cursor.isNull(_cursorIndexOfTaxRate)) {
          _tmpTax_rate = null;
        } else {
          _tmpTax_rate = _cursor.getDouble(_cursorIndexOfTaxRate);
        }
        final Long _tmpValid_from;
        if (_cursor.isNull(_cursorIndexOfValidFrom)) {
          _tmpValid_from = null;
        } else {
          _tmpValid_from = _cursor.getLong(_cursorIndexOfValidFrom);
        }
        // uid is filled in after construction because the TaxRate constructor has no uid
        // parameter.
        _item = new TaxRate(_tmpTax_group_id,_tmpTax_category_type,_tmpTax_category_name,_tmpTax_rate_label,_tmpTax_rate,_tmpValid_from,_tmpTax_category_order_id);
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
  public List<TaxRate> getTaxRatesByLabelGroupId(final int groupId, final ArrayList<String> taxRateLabels) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Group id is the first placeholder and the labels follow. For example, a group and labels
    // ["A", "B"] give "tax_group_id = ? AND tax_rate_label IN (?,?)" with 3 arguments.
    _stringBuilder.append("SELECT * FROM tax_rate WHERE tax_group_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND tax_rate_label IN (");
    final int _inputSize = taxRateLabels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument for the group plus one per label. An empty label list gives an empty IN list
    // and therefore no rows.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    // Labels start at index 2 because index 1 already holds the group id.
    _argIndex = 2;
    for (String _item : taxRateLabels) {
      // A null label binds SQL NULL, which never equals any value inside IN, so it matches no row,
      // not even rows whose label is NULL.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTaxGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_group_id");
      final int _cursorIndexOfTaxCategoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_type");
      final int _cursorIndexOfTaxCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_name");
      final int _cursorIndexOfTaxCategoryOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_order_id");
      final int _cursorIndexOfTaxRateLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate_label");
      final int _cursorIndexOfTaxRate = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate");
      final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_from");
      // The list holds every row of the group whose label is in the set, in undefined order.
      final List<TaxRate> _result = new ArrayList<TaxRate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaxRate _item_1;
        final int _tmpTax_group_id;
        _tmpTax_group_id = _cursor.getInt(_cursorIndexOfTaxGroupId);
        final int _tmpTax_category_type;
        _tmpTax_category_type = _cursor.getInt(_cursorIndexOfTaxCategoryType);
        final String _tmpTax_category_name;
        if (_cursor.isNull(_cursorIndexOfTaxCategoryName)) {
          _tmpTax_category_name = null;
        } else {
          _tmpTax_category_name = _cursor.getString(_cursorIndexOfTaxCategoryName);
        }
        final int _tmpTax_category_order_id;
        _tmpTax_category_order_id = _cursor.getInt(_cursorIndexOfTaxCategoryOrderId);
        final String _tmpTax_rate_label;
        if (_cursor.isNull(_cursorIndexOfTaxRateLabel)) {
          _tmpTax_rate_label = null;
        } else {
          _tmpTax_rate_label = _cursor.getString(_cursorIndexOfTaxRateLabel);
        }
        final Double _tmpTax_rate;
        if (_cursor.isNull(_cursorIndexOfTaxRate)) {
          _tmpTax_rate = null;
        } else {
          _tmpTax_rate = _cursor.getDouble(_cursorIndexOfTaxRate);
        }
        final Long _tmpValid_from;
        if (_cursor.isNull(_cursorIndexOfValidFrom)) {
          _tmpValid_from = null;
        } else {
          _tmpValid_from = _cursor.getLong(_cursorIndexOfValidFrom);
        }
        // The same column-to-constructor mapping as the other readers; a schema change needs
        // updating in every copy.
        _item_1 = new TaxRate(_tmpTax_group_id,_tmpTax_category_type,_tmpTax_category_name,_tmpTax_rate_label,_tmpTax_rate,_tmpValid_from,_tmpTax_category_order_id);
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
  public TaxRate getTaxRateByLabelGroupId(final int groupId, final String taxRateLabel) {
    // Nothing limits this to one row; if several rows match, only the first one the cursor returns
    // is used.
    final String _sql = "SELECT * FROM tax_rate WHERE tax_group_id = ? AND tax_rate_label = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 2;
    // A null label binds NULL, and tax_rate_label = NULL is never true, so a null label always
    // produces a null result.
    if (taxRateLabel == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taxRateLabel);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTaxGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_group_id");
      final int _cursorIndexOfTaxCategoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_type");
      final int _cursorIndexOfTaxCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_name");
      final int _cursorIndexOfTaxCategoryOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_category_order_id");
      final int _cursorIndexOfTaxRateLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate_label");
      final int _cursorIndexOfTaxRate = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate");
      final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_from");
      final TaxRate _result;
      // Only the first row is read. When there is none, the method returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        final int _tmpTax_group_id;
        _tmpTax_group_id = _cursor.getInt(_cursorIndexOfTaxGroupId);
        final int _tmpTax_category_type;
        _tmpTax_category_type = _cursor.getInt(_cursorIndexOfTaxCategoryType);
        final String _tmpTax_category_name;
        if (_cursor.isNull(_cursorIndexOfTaxCategoryName)) {
          _tmpTax_category_name = null;
        } else {
          _tmpTax_category_name = _cursor.getString(_cursorIndexOfTaxCategoryName);
        }
        final int _tmpTax_category_order_id;
        _tmpTax_category_order_id = _cursor.getInt(_cursorIndexOfTaxCategoryOrderId);
        final String _tmpTax_rate_label;
        if (_cursor.isNull(_cursorIndexOfTaxRateLabel)) {
          _tmpTax_rate_label = null;
        } else {
          _tmpTax_rate_label = _cursor.getString(_cursorIndexOfTaxRateLabel);
        }
        final Double _tmpTax_rate;
        if (_cursor.isNull(_cursorIndexOfTaxRate)) {
          _tmpTax_rate = null;
        } else {
          _tmpTax_rate = _cursor.getDouble(_cursorIndexOfTaxRate);
        }
        final Long _tmpValid_from;
        if (_cursor.isNull(_cursorIndexOfValidFrom)) {
          _tmpValid_from = null;
        } else {
          _tmpValid_from = _cursor.getLong(_cursorIndexOfValidFrom);
        }
        // Built from the first row only, with uid set right after, as in the list readers.
        _result = new TaxRate(_tmpTax_group_id,_tmpTax_category_type,_tmpTax_category_name,_tmpTax_rate_label,_tmpTax_rate,_tmpValid_from,_tmpTax_category_order_id);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
      } else {
        // Callers must handle null here, which covers no matching row as well as a null label.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converters because every column maps directly to an int, a String, a Double or a
  // Long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
