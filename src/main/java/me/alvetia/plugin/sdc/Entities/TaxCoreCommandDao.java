/*
 * Room data access for the tax_core_command table, which addresses rows either by the generated
 * uid or by TaxCore's command_id. upsert runs the ignoring insert and the uid-keyed update inside
 * one transaction.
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
public interface TaxCoreCommandDao {
    @Query("SELECT * FROM tax_core_command")
    List<TaxCoreCommand> getAll();

    @Query("SELECT * FROM tax_core_command WHERE uid IN (:commandIds)")
    List<TaxCoreCommand> loadAllByIds(int[] commandIds);

    @Query("SELECT * FROM tax_core_command where command_id = :command_id")
    TaxCoreCommand find(String command_id);

    /**
     * Returns one command. When several share the type, Room yields the first row the query
     * returns, and null when none match.
     */
    @Query("SELECT * FROM tax_core_command where type = :type")
    TaxCoreCommand findByType(int type);

    /**
     * With the default ABORT conflict strategy, a duplicate command_id makes the whole call fail.
     */
    @Insert
    void insertAll(TaxCoreCommand... commands);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Long insert(TaxCoreCommand command);

    @Update
    void update(TaxCoreCommand command);

    @Delete
    void delete(TaxCoreCommand command);

    /**
     * A command already stored under its command_id is ignored by insert, which returns -1.
     */
    @Transaction
    default void upsert(TaxCoreCommand command) {
        Long id = insert(command);
        if (id == -1) {
            update(command);
        }
    }

    /**
     * Matches by command_id rather than uid, so callers need only TaxCore's id. When no row
     * matches, the table is unchanged.
     */
    @Query("UPDATE tax_core_command SET executed_at=:timestamp WHERE command_id = :command_id")
    void markAsExecuted(String timestamp, String command_id);

    @Query("UPDATE tax_core_command SET processed_at=:timestamp WHERE command_id = :command_id")
    void markAsProcessed(String timestamp, String command_id);

    @Query("DELETE FROM tax_core_command")
    void deleteAll();
}
