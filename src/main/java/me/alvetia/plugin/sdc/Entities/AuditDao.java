/*
 * Room queries over the audit table. An audit is open while closed_at is null, and every "last"
 * query returns the row with the greatest created_at.
 */
package me.alvetia.plugin.sdc.Entities;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import me.alvetia.plugin.sdc.Helpers.Time;

@Dao
public interface AuditDao {
    @Query("SELECT * FROM audit")
    List<Audit> getAll();

    @Query("SELECT * FROM audit WHERE closed_at IS NULL")
    List<Audit> getActiveAudits();

    @Query("SELECT * FROM audit WHERE closed_at IS NULL ORDER BY created_at DESC LIMIT 1")
    Audit getLastActiveAudit();

    /**
     * Same as the overload without arguments, but limited to audits made on the secure element
     * with this uid.
     */
    @Query("SELECT * FROM audit WHERE closed_at IS NULL AND se_uid = :uid ORDER BY created_at DESC LIMIT 1")
    Audit getLastActiveAudit(String uid);

    @Query("SELECT * FROM audit ORDER BY created_at DESC LIMIT 1")
    Audit getLastAudit();

    @Query("SELECT * FROM audit where se_uid = :se_uid ORDER BY created_at DESC LIMIT 1")
    Audit getLastAuditForUid(String se_uid);


    @Query("SELECT * FROM audit WHERE arp = :arp")
    Audit getAuditByArp(String arp);

    @Query("UPDATE audit SET arp_submitted_at = :submitted_at WHERE uid =:audit_uid")
    void setArpSubmittedAt(Integer audit_uid, Long submitted_at);

    @Query("UPDATE audit SET closed_at = :closed_at WHERE uid =:audit_uid")
    void setClosedAt(Integer audit_uid, Long closed_at);

    @Insert
    void insert(Audit audit);

    @Delete
    void delete(Audit audit);

    /**
     * Closes the newest open audit for the uid with the current time. When no open audit exists,
     * audit is null and reading audit.uid throws NullPointerException.
     */
    default void closeLastActiveAudit(String uid){
        Audit audit = getLastActiveAudit(uid);
        setClosedAt(audit.uid, Time.getDateTime());
    }
}
