/*
 * Room queries over audit_package that select packages by processing state, name or request id. A
 * package counts as unprocessed while processed_at is 0, and as unconfirmed when it is also marked
 * successfully_processed. Confirming sets processed_at, so confirmed rows drop out of both lists.
 */
package me.alvetia.plugin.sdc.Entities;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import me.alvetia.plugin.sdc.Helpers.Time;

@Dao
public interface AuditPackageDao {
    @Query("SELECT * FROM audit_package")
    List<AuditPackage> getAll();

    @Query("SELECT * FROM audit_package WHERE status = :status")
    List<AuditPackage> getForStatus(String status);


    @Query("SELECT * FROM audit_package WHERE processed_at=0 AND status='successfully_processed'")
    List<AuditPackage> getUnconfirmed();

    /**
     * The uid is matched as a name prefix, and any % or _ in it acts as a LIKE wildcard.
     */
    @Query("SELECT * FROM audit_package WHERE processed_at=0 AND status='successfully_processed' AND name LIKE :uid || '%'")
    List<AuditPackage> getUnconfirmed(String uid);

    @Query("SELECT * FROM audit_package WHERE processed_at=0")
    List<AuditPackage> getUnprocessed();

    @Query("SELECT * FROM audit_package WHERE processed_at=0 AND name LIKE :uid || '%'")
    List<AuditPackage> getUnprocessedForUid(String uid);

    /**
     * Updates every row with this name, not a single uid.
     */
    @Query("UPDATE audit_package SET processed_at = :date_time WHERE name =:name")
    void confirm(String name, Long date_time);

    @Query("SELECT * FROM audit_package where name = :name")
    AuditPackage findByName(String name);

    /**
     * Returns the newest match, though the unique index on request_id allows at most one.
     */
    @Query("SELECT * FROM audit_package where request_id = :request_id ORDER BY created_at DESC LIMIT 1")
    AuditPackage findByRequestId(String request_id);

    @Query("UPDATE audit_package SET status = :status, processing_result = :processingResult WHERE name =:name")
    void setStatus(String name, String status, Integer processingResult);


    @Insert
    void insertAll(AuditPackage... packages);

    @Insert
    void insert(AuditPackage auditPackage);

    @Delete
    void delete(AuditPackage auditPackage);

    @Query("SELECT * from audit_package ORDER BY created_at DESC LIMIT 1")
    AuditPackage last();

    default void confirmPendingPackages(String uid) {
        List<AuditPackage> packagesForConfirmation = this.getUnconfirmed(uid);
        // One timestamp is taken, so all packages confirmed in this call share the same
        // processed_at.
        long time = Time.getDateTime();
        for (AuditPackage p : packagesForConfirmation) {
            this.confirm(p.name, time);
        }
    }
}
