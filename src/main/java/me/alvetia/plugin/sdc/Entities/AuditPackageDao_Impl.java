package me.alvetia.plugin.sdc.Entities;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class AuditPackageDao_Impl implements AuditPackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AuditPackage> __insertionAdapterOfAuditPackage;

  private final EntityDeletionOrUpdateAdapter<AuditPackage> __deletionAdapterOfAuditPackage;

  private final SharedSQLiteStatement __preparedStmtOfConfirm;

  private final SharedSQLiteStatement __preparedStmtOfSetStatus;

  public AuditPackageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuditPackage = new EntityInsertionAdapter<AuditPackage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `audit_package` (`uid`,`key`,`iv`,`payload`,`name`,`request`,`response`,`processed_at`,`created_at`,`status`,`processing_result`,`request_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final AuditPackage entity) {
        statement.bindLong(1, entity.uid);
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        if (entity.iv == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.iv);
        }
        if (entity.payload == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.payload);
        }
        if (entity.name == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.name);
        }
        if (entity.request == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.request);
        }
        if (entity.response == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.response);
        }
        statement.bindLong(8, entity.processed_at);
        statement.bindLong(9, entity.created_at);
        if (entity.status == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.status);
        }
        statement.bindLong(11, entity.processing_result);
        if (entity.request_id == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.request_id);
        }
      }
    };
    this.__deletionAdapterOfAuditPackage = new EntityDeletionOrUpdateAdapter<AuditPackage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `audit_package` WHERE `uid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final AuditPackage entity) {
        statement.bindLong(1, entity.uid);
      }
    };
    this.__preparedStmtOfConfirm = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE audit_package SET processed_at = ? WHERE name =?";
        return _query;
      }
    };
    this.__preparedStmtOfSetStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE audit_package SET status = ?, processing_result = ? WHERE name =?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final AuditPackage... packages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAuditPackage.insert(packages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AuditPackage auditPackage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAuditPackage.insert(auditPackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AuditPackage auditPackage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAuditPackage.handle(auditPackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void confirm(final String name, final Long date_time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfConfirm.acquire();
    int _argIndex = 1;
    if (date_time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, date_time);
    }
    _argIndex = 2;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfConfirm.release(_stmt);
    }
  }

  @Override
  public void setStatus(final String name, final String status, final Integer processingResult) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetStatus.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (processingResult == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, processingResult);
    }
    _argIndex = 3;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetStatus.release(_stmt);
    }
  }

  @Override
  public List<AuditPackage> getAll() {
    final String _sql = "SELECT * FROM audit_package";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final List<AuditPackage> _result = new ArrayList<AuditPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AuditPackage _item;
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _item = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _item.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AuditPackage> getForStatus(final String status) {
    final String _sql = "SELECT * FROM audit_package WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final List<AuditPackage> _result = new ArrayList<AuditPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AuditPackage _item;
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _item = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _item.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AuditPackage> getUnconfirmed() {
    final String _sql = "SELECT * FROM audit_package WHERE processed_at=0 AND status='successfully_processed'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final List<AuditPackage> _result = new ArrayList<AuditPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AuditPackage _item;
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _item = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _item.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AuditPackage> getUnconfirmed(final String uid) {
    final String _sql = "SELECT * FROM audit_package WHERE processed_at=0 AND status='successfully_processed' AND name LIKE ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final List<AuditPackage> _result = new ArrayList<AuditPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AuditPackage _item;
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _item = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _item.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AuditPackage> getUnprocessed() {
    final String _sql = "SELECT * FROM audit_package WHERE processed_at=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final List<AuditPackage> _result = new ArrayList<AuditPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AuditPackage _item;
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _item = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _item.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AuditPackage> getUnprocessedForUid(final String uid) {
    final String _sql = "SELECT * FROM audit_package WHERE processed_at=0 AND name LIKE ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final List<AuditPackage> _result = new ArrayList<AuditPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AuditPackage _item;
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _item = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _item.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AuditPackage findByName(final String name) {
    final String _sql = "SELECT * FROM audit_package where name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final AuditPackage _result;
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _result = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _result.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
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
  public AuditPackage findByRequestId(final String request_id) {
    final String _sql = "SELECT * FROM audit_package where request_id = ? ORDER BY created_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (request_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, request_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final AuditPackage _result;
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _result = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _result.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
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
  public AuditPackage last() {
    final String _sql = "SELECT * from audit_package ORDER BY created_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processed_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProcessingResult = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_result");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final AuditPackage _result;
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRequest;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmpRequest = null;
        } else {
          _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpRequest_id;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequest_id = null;
        } else {
          _tmpRequest_id = _cursor.getString(_cursorIndexOfRequestId);
        }
        _result = new AuditPackage(_tmpKey,_tmpIv,_tmpPayload,_tmpName,_tmpRequest,_tmpResponse,_tmpRequest_id);
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.processed_at = _cursor.getLong(_cursorIndexOfProcessedAt);
        _result.created_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.processing_result = _cursor.getInt(_cursorIndexOfProcessingResult);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
