/*
 * Room entity for one audit record, built from the secure element's amount counters and the
 * payload returned when an audit is started there. Local and remote audits go through the same
 * initializeAudit path and differ only in the stored type. toJson gives the body shape used when
 * submitting the audit request payload to the tax core service.
 */
package me.alvetia.plugin.sdc.Entities;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.elvishew.xlog.XLog;

import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Helpers.Time;
import me.alvetia.plugin.sdc.SecureElement.SecureElementCommandResult;
import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Services.SecureElementApiService;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "audit")
public class Audit {
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_REMOTE = "remote";

    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "arp")
    public String arp;

    @ColumnInfo(name = "sum")
    public Long sum;

    @ColumnInfo(name = "limit")
    public Long limit;

    /**
     * The constructor sets this to the creation time in milliseconds, and both ordering and the
     * five-minute window use it.
     */
    @ColumnInfo(name = "created_at")
    public Long created_at;

    /**
     * Stays null until it is set through AuditDao.setArpSubmittedAt.
     */
    @ColumnInfo(name = "arp_submitted_at")
    @Nullable
    public Long arp_submitted_at;

    /**
     * Null means the audit is still open, and AuditDao's active-audit queries filter on this.
     */
    @ColumnInfo(name = "closed_at")
    @Nullable
    public Long closed_at;

    @ColumnInfo(name = "type")
    public String type;

    @ColumnInfo(name = "se_uid")
    public String se_uid;

    public Audit(String arp, Long sum, Long limit, String type, String se_uid) {
        this.arp = arp;
        this.sum = sum;
        this.limit = limit;
        this.created_at = new Date().getTime();
        this.type = type;
        this.se_uid = se_uid;
    }

    public static Audit initializeLocalAudit(Context context) throws Exception {
        return initializeAudit(context, TYPE_LOCAL);
    }

    public static Audit initializeRemoteAudit(Context context) throws Exception {
        return initializeAudit(context, TYPE_REMOTE);
    }

    /**
     * Uses the shared database, which allows main-thread queries. Returns null
     * inside the five-minute window; secure element failures propagate as exceptions.
     */
    public static Audit initializeAudit(Context context, String type) throws Exception {
        AppDatabase db = DbService.getDbInstance(context);
        Audit lastAudit = db.auditDao().getLastAudit();
        // The window is 300000 ms and checks the newest audit of any secure element. With the last
        // audit created at 1000000 and now at 1200000, 1200000 < 1300000, so null is returned.
        if (lastAudit != null && Time.getDateTime() < lastAudit.created_at + (5 * 60 * 1000)){
            XLog.i("There has not been 5 minutes since the last audit.", lastAudit);
            return null;
        }

        SecureElementApiService seService = SecureElementApiService.getInstance(context);
        HashMap<String, Long> amountStatus = seService.getAmountStatusAsInt();
        // Unboxing to long throws NullPointerException if the secure element status lacks either
        // key.
        long sum = amountStatus.get("total_amount");
        long limit = amountStatus.get("max_amount");
        String seUid = seService.getCachedUid();

        // The amounts and uid are read before startAudit, so the record holds the values from just
        // before the audit began.
        SecureElementCommandResult beginAuditCommand = seService.startAudit();
        byte[] arpBytes = beginAuditCommand.getData();
        // The raw audit request payload bytes are stored as standard Base64 text.
        String arp = Base64.getEncoder().encodeToString(arpBytes);

        return new Audit(arp, sum, limit, type, seUid);
    }

    public void sendArpToTaxCore(Context context) throws JSONException {
       TaxCoreApiService taxCoreService = TaxCoreApiService.getInstance(context);
       taxCoreService.submitAuditRequestPayload(this);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auditRequestPayload", this.arp);
        jsonObject.put("sum", this.sum);
        jsonObject.put("limit", this.limit);
        return jsonObject;
    }

    public String toJsonString() throws JSONException {
        return this.toJson().toString();
    }
}
