package me.alvetia.plugin.sdc.Entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One named value of the ESDC's state. The name is unique, so SettingsDao looks rows up by it.
 */
@Entity(tableName = "settings", indices = {@Index(value = "name", unique = true)})
public class Settings {
    public static final String SETTING_CARD_LOCKED = "card_locked";
    public static final String SETTING_TAX_CORE_AVAILABILITY = "tax_core_availability";

    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "value")
    public String value;

    public Settings(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
