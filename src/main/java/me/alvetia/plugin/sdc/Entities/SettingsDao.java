/*
 * Declares Room queries on the settings table, with lookups by name, and adds default helpers that
 * read flags as the exact string "true" and write through an insert-then-update upsert. The
 * readers treat a missing row as false or null.
 */
package me.alvetia.plugin.sdc.Entities;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

@Dao
public interface SettingsDao {
    @Query("SELECT * FROM settings")
    List<Settings> getAll();

    @Query("SELECT * FROM settings WHERE uid IN (:settingsIds)")
    List<Settings> loadAllByIds(int[] settingsIds);

    @Query("SELECT * FROM settings WHERE name = :name")
    Settings getByKey(String name);

    @Insert(onConflict= OnConflictStrategy.IGNORE)
    void insertAll(Settings... settings);

    @Insert(onConflict= OnConflictStrategy.IGNORE)
    long insert(Settings settings);

    // An ignored insert returns -1, in which case the existing row is updated
    @Transaction
    default void upsert(Settings settings) {
        // The fallback update matches by name, not uid, so an existing row with that name receives
        // the new value whatever uid the passed object holds.
        long id = insert(settings);
        if (id == -1) {
            update(settings.value, settings.name);
        }
    }
    @Update
    void update(Settings settings);

    @Query("UPDATE settings SET value=:value WHERE name = :name")
    void update(String value, String name);

    @Delete
    void delete(Settings Settings);

    @Query("DELETE FROM settings")
    void deleteAll();

    default boolean isEsdcInitialized() {
        Settings settings = getByKey("esdc_initialized");
        if (settings == null)
            return false;
        // The comparison is exact and case-sensitive, so "TRUE" or "1" reads as false.
        return settings.value.equals("true");
    }

    default boolean isTaxCoreAvailable() {
        Settings settings = getByKey(Settings.SETTING_TAX_CORE_AVAILABILITY);
        if (settings == null)
            return false;
        return settings.value.equals("true");
    }

    default void setTaxCoreAvailability(String availability) {
        // The string is stored as given, and isTaxCoreAvailable reports true only for "true".
        upsert(new Settings(Settings.SETTING_TAX_CORE_AVAILABILITY, availability));
    }

    default void setCardLocked() {
        // Only "true" is ever written here, and nothing in this interface resets the flag.
        upsert(new Settings(Settings.SETTING_CARD_LOCKED, "true"));
    }

    default String getLastUid() {
        Settings settings = getByKey("UID");
        // The result is null both when the row is missing and when its value is null.
        if (settings == null || settings.value == null)
            return null;
        return settings.value;
    }
}
