/*
 * Defines the tax_rate Room table, one row per rate within a tax group, with a unique index on
 * tax_group_id plus tax_rate_label so one group cannot hold two rates with the same label.
 */
package me.alvetia.plugin.sdc.Entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "tax_rate", indices = {@Index(value = {"tax_group_id","tax_rate_label"}
        , unique = true)})
public class TaxRate {
    // The constructor leaves this at 0, which Room treats as unset, so SQLite assigns the key on
    // insert.
    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "tax_group_id")
    public int tax_group_id;

    @ColumnInfo(name = "tax_category_type")
    public int tax_category_type;

    @ColumnInfo(name = "tax_category_name")
    public String tax_category_name;

    @ColumnInfo(name = "tax_category_order_id")
    public int tax_category_order_id;

    @ColumnInfo(name = "tax_rate_label")
    public String tax_rate_label;

    // Boxed Double and Long, so these columns may hold NULL, unlike the int columns.
    @ColumnInfo(name = "tax_rate")
    public Double tax_rate;

    @ColumnInfo(name = "valid_from")
    public Long valid_from;

    public TaxRate(int tax_group_id, int tax_category_type,
                   String tax_category_name, String tax_rate_label, Double tax_rate,
                   Long valid_from, int tax_category_order_id) {
        this.tax_group_id = tax_group_id;
        this.tax_category_type = tax_category_type;
        this.tax_category_name = tax_category_name;
        this.tax_rate_label = tax_rate_label;
        this.tax_rate = tax_rate;
        this.valid_from = valid_from;
        this.tax_category_order_id = tax_category_order_id;
    }

    // Named codes for tax_category_type; the field itself accepts any int.
    public static final int TAX_RATE_CATEGORY_TYPE_TAX_ON_NET = 0;
    public static final int TAX_RATE_CATEGORY_TYPE_TAX_ON_TOTAL = 1;
    public static final int TAX_RATE_CATEGORY_TYPE_AMOUNT_PER_QUANTITY = 2;
}
