/*
 * Declares the Room database that holds six entity tables and hands out one DAO per table through
 * abstract accessors, which Room implements.
 */
package me.alvetia.plugin.sdc;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import me.alvetia.plugin.sdc.Entities.Audit;
import me.alvetia.plugin.sdc.Entities.AuditDao;
import me.alvetia.plugin.sdc.Entities.AuditPackage;
import me.alvetia.plugin.sdc.Entities.AuditPackageDao;
import me.alvetia.plugin.sdc.Entities.AuthenticationToken;
import me.alvetia.plugin.sdc.Entities.AuthenticationTokenDao;
import me.alvetia.plugin.sdc.Entities.Settings;
import me.alvetia.plugin.sdc.Entities.SettingsDao;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommand;
import me.alvetia.plugin.sdc.Entities.TaxCoreCommandDao;
import me.alvetia.plugin.sdc.Entities.TaxRate;
import me.alvetia.plugin.sdc.Entities.TaxRateDao;

/**
 * Room compares the stored schema with this version when the database opens, so any change to a
 * listed entity's fields needs a higher number.
 */
@Database(entities = {Audit.class, AuthenticationToken.class, AuditPackage.class, Settings.class,
        TaxCoreCommand.class, TaxRate.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    public abstract AuthenticationTokenDao authenticationTokenDao();

    public abstract AuditDao auditDao();

    public abstract SettingsDao settingsDao();

    public abstract AuditPackageDao auditPackageDao();

    public abstract TaxCoreCommandDao taxCoreCommandDao();

    public abstract TaxRateDao taxRateDao();

    // Esdc passes this name to Room.databaseBuilder, so it becomes the file name of the on-device
    // database.
    public static final String DB_NAME = "esdc_db";
}
