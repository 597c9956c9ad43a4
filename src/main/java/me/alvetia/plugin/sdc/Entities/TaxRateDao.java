/*
 * Room data access interface for the tax_rate table, covering plain reads, lookups by tax group
 * and label, a lookup of the group in force at a given time, and writes. The default upsert builds
 * on insert, getTaxRateByLabelGroupId and update, so all three must keep their current conflict
 * and matching behaviour.
 */
package me.alvetia.plugin.sdc.Entities;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface TaxRateDao {
    @Query("SELECT * FROM tax_rate")
    List<TaxRate> getAll();

    @Query("SELECT * FROM tax_rate WHERE uid IN (:taxRateIds)")
    List<TaxRate> loadAllByIds(int[] taxRateIds);

    @Insert
    void insertAll(TaxRate... taxRates);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(TaxRate taxRate);

    @Update
    void update(TaxRate taxRate);

    @Delete
    void delete(TaxRate taxRate);

    /**
     * Picks the row with the latest valid_from strictly before timestamp: with rows valid from 100
     * and 200, a timestamp of 150 or of 200 gives the first row's group, while 201 gives the
     * second.
     */
    @Query("SELECT tax_group_id FROM tax_rate WHERE valid_from < :timestamp ORDER BY valid_from DESC LIMIT 1")
    int getTaxGroupId(Long timestamp);

    @Query("SELECT * FROM tax_rate WHERE tax_group_id = :groupId")
    List<TaxRate> getTaxRatesByGroupId(int groupId);

    @Query("SELECT * FROM tax_rate WHERE tax_group_id = :groupId AND tax_rate_label IN (:taxRateLabels)")
    List<TaxRate> getTaxRatesByLabelGroupId(int groupId, ArrayList<String> taxRateLabels);

    @Query("SELECT * FROM tax_rate WHERE tax_group_id = :groupId AND tax_rate_label = :taxRateLabel")
    TaxRate getTaxRateByLabelGroupId(int groupId, String taxRateLabel);

    @Query("DELETE FROM tax_rate")
    void deleteAll();

    /**
     * On a key conflict the insert is ignored and returns -1, so the row with the same group and
     * label is updated instead. The transaction keeps the steps together.
     */
    @Transaction
    default void upsert(TaxRate taxRate) {
        long id = insert(taxRate);
        if (id == -1) {
            TaxRate stored = getTaxRateByLabelGroupId(taxRate.tax_group_id, taxRate.tax_rate_label);
            // With no stored match the uid stays as passed in.
            if (stored != null) taxRate.uid = stored.uid;
            update(taxRate);
        }
    }
}
