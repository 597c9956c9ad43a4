package me.alvetia.plugin.sdc;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.processing.Generated;
import me.alvetia.plugin.sdc.Entities.AuditDao;
import me.alvetia.plugin.sdc.Entities.AuditDao_Impl;
import me.alvetia.plugin.sdc.Entities.AuditPackageDao;
import me.alvetia.plugin.sdc.Entities.AuditPackageDao_Impl;
import me.alvetia.plugin.sdc.Entities.AuthenticationTokenDao;
import me.alvetia.plugin.sdc.Entities.AuthenticationTokenDao_Impl;
import me.alvetia.plugin.sdc.Entities.SettingsDao;
import me.alvetia.plugin.sdc.Entities.SettingsDao_Impl;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommandDao;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommandDao_Impl;
import me.alvetia.plugin.sdc.Entities.TaxRateDao;
import me.alvetia.plugin.sdc.Entities.TaxRateDao_Impl;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile AuthenticationTokenDao _authenticationTokenDao;

  private volatile AuditDao _auditDao;

  private volatile SettingsDao _settingsDao;

  private volatile AuditPackageDao _auditPackageDao;

  private volatile TaxCoreCommandDao _taxCoreCommandDao;

  private volatile TaxRateDao _taxRateDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `audit` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `arp` TEXT, `sum` INTEGER, `limit` INTEGER, `created_at` INTEGER, `arp_submitted_at` INTEGER, `closed_at` INTEGER, `type` TEXT, `se_uid` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `authentication_token` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `token` TEXT, `expires_at` TEXT)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_authentication_token_token` ON `authentication_token` (`token`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `audit_package` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `iv` TEXT, `payload` TEXT, `name` TEXT, `request` TEXT, `response` TEXT, `processed_at` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `status` TEXT, `processing_result` INTEGER NOT NULL, `request_id` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_audit_package_name` ON `audit_package` (`name`)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_audit_package_request_id` ON `audit_package` (`request_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `value` TEXT)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_settings_name` ON `settings` (`name`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tax_core_command` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `command_id` TEXT, `type` INTEGER NOT NULL, `payload` TEXT, `executed_at` TEXT, `processed_at` TEXT, `card_uid` TEXT)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tax_core_command_command_id` ON `tax_core_command` (`command_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tax_rate` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tax_group_id` INTEGER NOT NULL, `tax_category_type` INTEGER NOT NULL, `tax_category_name` TEXT, `tax_category_order_id` INTEGER NOT NULL, `tax_rate_label` TEXT, `tax_rate` REAL, `valid_from` INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tax_rate_tax_group_id_tax_rate_label` ON `tax_rate` (`tax_group_id`, `tax_rate_label`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '805b1d5d35a9452f5a9fdeb092821d15')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `audit`");
        db.execSQL("DROP TABLE IF EXISTS `authentication_token`");
        db.execSQL("DROP TABLE IF EXISTS `audit_package`");
        db.execSQL("DROP TABLE IF EXISTS `settings`");
        db.execSQL("DROP TABLE IF EXISTS `tax_core_command`");
        db.execSQL("DROP TABLE IF EXISTS `tax_rate`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsAudit = new HashMap<String, TableInfo.Column>(9);
        _columnsAudit.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudit.put("arp", new TableInfo.Column("arp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudit.put("sum", new TableInfo.Column("sum", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudit.put("limit", new TableInfo.Column("limit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudit.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudit.put("arp_submitted_at", new TableInfo.Column("arp_submitted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudit.put("closed_at", new TableInfo.Column("closed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudit.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudit.put("se_uid", new TableInfo.Column("se_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudit = new TableInfo("audit", _columnsAudit, _foreignKeysAudit, _indicesAudit);
        final TableInfo _existingAudit = TableInfo.read(db, "audit");
        if (!_infoAudit.equals(_existingAudit)) {
          return new RoomOpenHelper.ValidationResult(false, "audit(me.alvetia.plugin.sdc.Entities.Audit).\n"
                  + " Expected:\n" + _infoAudit + "\n"
                  + " Found:\n" + _existingAudit);
        }
        final HashMap<String, TableInfo.Column> _columnsAuthenticationToken = new HashMap<String, TableInfo.Column>(3);
        _columnsAuthenticationToken.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthenticationToken.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthenticationToken.put("expires_at", new TableInfo.Column("expires_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuthenticationToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuthenticationToken = new HashSet<TableInfo.Index>(1);
        _indicesAuthenticationToken.add(new TableInfo.Index("index_authentication_token_token", true, Arrays.asList("token"), Arrays.asList("ASC")));
        final TableInfo _infoAuthenticationToken = new TableInfo("authentication_token", _columnsAuthenticationToken, _foreignKeysAuthenticationToken, _indicesAuthenticationToken);
        final TableInfo _existingAuthenticationToken = TableInfo.read(db, "authentication_token");
        if (!_infoAuthenticationToken.equals(_existingAuthenticationToken)) {
          return new RoomOpenHelper.ValidationResult(false, "authentication_token(me.alvetia.plugin.sdc.Entities.AuthenticationToken).\n"
                  + " Expected:\n" + _infoAuthenticationToken + "\n"
                  + " Found:\n" + _existingAuthenticationToken);
        }
        final HashMap<String, TableInfo.Column> _columnsAuditPackage = new HashMap<String, TableInfo.Column>(12);
        _columnsAuditPackage.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("iv", new TableInfo.Column("iv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("request", new TableInfo.Column("request", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("response", new TableInfo.Column("response", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("processed_at", new TableInfo.Column("processed_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("processing_result", new TableInfo.Column("processing_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditPackage.put("request_id", new TableInfo.Column("request_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuditPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuditPackage = new HashSet<TableInfo.Index>(2);
        _indicesAuditPackage.add(new TableInfo.Index("index_audit_package_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        _indicesAuditPackage.add(new TableInfo.Index("index_audit_package_request_id", true, Arrays.asList("request_id"), Arrays.asList("ASC")));
        final TableInfo _infoAuditPackage = new TableInfo("audit_package", _columnsAuditPackage, _foreignKeysAuditPackage, _indicesAuditPackage);
        final TableInfo _existingAuditPackage = TableInfo.read(db, "audit_package");
        if (!_infoAuditPackage.equals(_existingAuditPackage)) {
          return new RoomOpenHelper.ValidationResult(false, "audit_package(me.alvetia.plugin.sdc.Entities.AuditPackage).\n"
                  + " Expected:\n" + _infoAuditPackage + "\n"
                  + " Found:\n" + _existingAuditPackage);
        }
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsSettings.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(1);
        _indicesSettings.add(new TableInfo.Index("index_settings_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(db, "settings");
        if (!_infoSettings.equals(_existingSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "settings(me.alvetia.plugin.sdc.Entities.Settings).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        final HashMap<String, TableInfo.Column> _columnsTaxCoreCommand = new HashMap<String, TableInfo.Column>(7);
        _columnsTaxCoreCommand.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxCoreCommand.put("command_id", new TableInfo.Column("command_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxCoreCommand.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxCoreCommand.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxCoreCommand.put("executed_at", new TableInfo.Column("executed_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxCoreCommand.put("processed_at", new TableInfo.Column("processed_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxCoreCommand.put("card_uid", new TableInfo.Column("card_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaxCoreCommand = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaxCoreCommand = new HashSet<TableInfo.Index>(1);
        _indicesTaxCoreCommand.add(new TableInfo.Index("index_tax_core_command_command_id", true, Arrays.asList("command_id"), Arrays.asList("ASC")));
        final TableInfo _infoTaxCoreCommand = new TableInfo("tax_core_command", _columnsTaxCoreCommand, _foreignKeysTaxCoreCommand, _indicesTaxCoreCommand);
        final TableInfo _existingTaxCoreCommand = TableInfo.read(db, "tax_core_command");
        if (!_infoTaxCoreCommand.equals(_existingTaxCoreCommand)) {
          return new RoomOpenHelper.ValidationResult(false, "tax_core_command(me.alvetia.plugin.sdc.Entities.TaxCoreCommand).\n"
                  + " Expected:\n" + _infoTaxCoreCommand + "\n"
                  + " Found:\n" + _existingTaxCoreCommand);
        }
        final HashMap<String, TableInfo.Column> _columnsTaxRate = new HashMap<String, TableInfo.Column>(8);
        _columnsTaxRate.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("tax_group_id", new TableInfo.Column("tax_group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("tax_category_type", new TableInfo.Column("tax_category_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("tax_category_name", new TableInfo.Column("tax_category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("tax_category_order_id", new TableInfo.Column("tax_category_order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("tax_rate_label", new TableInfo.Column("tax_rate_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("tax_rate", new TableInfo.Column("tax_rate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("valid_from", new TableInfo.Column("valid_from", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaxRate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaxRate = new HashSet<TableInfo.Index>(1);
        _indicesTaxRate.add(new TableInfo.Index("index_tax_rate_tax_group_id_tax_rate_label", true, Arrays.asList("tax_group_id", "tax_rate_label"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTaxRate = new TableInfo("tax_rate", _columnsTaxRate, _foreignKeysTaxRate, _indicesTaxRate);
        final TableInfo _existingTaxRate = TableInfo.read(db, "tax_rate");
        if (!_infoTaxRate.equals(_existingTaxRate)) {
          return new RoomOpenHelper.ValidationResult(false, "tax_rate(me.alvetia.plugin.sdc.Entities.TaxRate).\n"
                  + " Expected:\n" + _infoTaxRate + "\n"
                  + " Found:\n" + _existingTaxRate);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "805b1d5d35a9452f5a9fdeb092821d15", "a3986653062293adabd11b4e935a0bea");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "audit","authentication_token","audit_package","settings","tax_core_command","tax_rate");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `audit`");
      _db.execSQL("DELETE FROM `authentication_token`");
      _db.execSQL("DELETE FROM `audit_package`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `tax_core_command`");
      _db.execSQL("DELETE FROM `tax_rate`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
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
    _typeConvertersMap.put(AuthenticationTokenDao.class, AuthenticationTokenDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AuditDao.class, AuditDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SettingsDao.class, SettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AuditPackageDao.class, AuditPackageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TaxCoreCommandDao.class, TaxCoreCommandDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TaxRateDao.class, TaxRateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public AuthenticationTokenDao authenticationTokenDao() {
    if (_authenticationTokenDao != null) {
      return _authenticationTokenDao;
    } else {
      synchronized(this) {
        if(_authenticationTokenDao == null) {
          _authenticationTokenDao = new AuthenticationTokenDao_Impl(this);
        }
        return _authenticationTokenDao;
      }
    }
  }

  @Override
  public AuditDao auditDao() {
    if (_auditDao != null) {
      return _auditDao;
    } else {
      synchronized(this) {
        if(_auditDao == null) {
          _auditDao = new AuditDao_Impl(this);
        }
        return _auditDao;
      }
    }
  }

  @Override
  public SettingsDao settingsDao() {
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsDao_Impl(this);
        }
        return _settingsDao;
      }
    }
  }

  @Override
  public AuditPackageDao auditPackageDao() {
    if (_auditPackageDao != null) {
      return _auditPackageDao;
    } else {
      synchronized(this) {
        if(_auditPackageDao == null) {
          _auditPackageDao = new AuditPackageDao_Impl(this);
        }
        return _auditPackageDao;
      }
    }
  }

  @Override
  public TaxCoreCommandDao taxCoreCommandDao() {
    if (_taxCoreCommandDao != null) {
      return _taxCoreCommandDao;
    } else {
      synchronized(this) {
        if(_taxCoreCommandDao == null) {
          _taxCoreCommandDao = new TaxCoreCommandDao_Impl(this);
        }
        return _taxCoreCommandDao;
      }
    }
  }

  @Override
  public TaxRateDao taxRateDao() {
    if (_taxRateDao != null) {
      return _taxRateDao;
    } else {
      synchronized(this) {
        if(_taxRateDao == null) {
          _taxRateDao = new TaxRateDao_Impl(this);
        }
        return _taxRateDao;
      }
    }
  }
}
