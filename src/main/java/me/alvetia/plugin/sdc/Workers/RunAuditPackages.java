/*
 * Background WorkManager job that sends pending audit packages and the current audit's request
 * payload to the tax service. It first checks for an internet connection, a stored authentication
 * token and at least one audit package. If any is missing it returns success early, so WorkManager
 * does not retry it. It then sends each package still "awaiting_processing", takes the last active
 * audit or creates and stores a remote one, and submits that audit's payload if it has no
 * submission time yet.
 */
package me.alvetia.plugin.sdc.Workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.elvishew.xlog.XLog;

import java.util.List;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Entities.Audit;
import me.alvetia.plugin.sdc.Entities.AuditPackage;
import me.alvetia.plugin.sdc.NetworkStateMonitor;
import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

import org.json.JSONException;

public class RunAuditPackages extends Worker {

    /**
     * Used for every database and service lookup in doWork, and also as the lock object for the
     * audit step.
     */
    private final Context context;

    public RunAuditPackages(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        XLog.i("Initializing Audit Package Worker");
        AppDatabase db = DbService.getDbInstance(context);

        if (!NetworkStateMonitor.checkForInternetConnection(context)) {
            XLog.i("Skipping Audit Package worker as Tax Core Api is not available");
            return Result.success();
        }

        if (db.authenticationTokenDao().last() == null) {
            XLog.i("Skipping Audit Package worker as token is not set");
            return Result.success();
        }

        List<AuditPackage> auditPackages = db.auditPackageDao().getAll();
        if (auditPackages.size() == 0) {
            XLog.i("Skipping Audit Package worker as there are no audit packages at all");
            return Result.success();
        }

        // A JSON error on one package is logged and the loop moves on, so one bad package does not
        // stop the others from being sent.
        List<AuditPackage> remotePackages = db.auditPackageDao().getForStatus("awaiting_processing");
        if (remotePackages.size() > 0) {
            for (AuditPackage aPackage : remotePackages) {
                try {
                    aPackage.sendToTaxCore(context);
                } catch (JSONException e) {
                    XLog.e("Json parsing error while sending audit package to tax core: " + aPackage.name);
                }
            }
        }

        Audit audit = db.auditDao().getLastActiveAudit();
        // Audit creation and submission are serialized with any other code that locks on the same
        // context object.
        synchronized (context) {
            if (audit == null) {
                XLog.i("Creating audit");
                try {
                    audit = Audit.initializeRemoteAudit(context);
                } catch (Exception e) {
                    XLog.e("Error while initializing audit", e);
                    // Any exception here reports failure rather than success, so WorkManager marks
                    // the work failed and does not retry it. Packages sent above are not undone.
                    return Result.failure();
                }
                // A null result stores nothing and also skips the submit step below.
                if (audit != null) {
                    db.auditDao().insert(audit);
                    XLog.d("Audit successfully stored", audit);
                }
            }
            // A JSON error here is logged and the run still reports success. Within five minutes
            // of the last audit no new one is made, and there is none to submit.
            if (audit != null && audit.arp_submitted_at == null) {
                try {
                    TaxCoreApiService.getInstance(context).submitAuditRequestPayload(audit);
                } catch (JSONException e) {
                    XLog.e("Json parsing error while sending audit arp to tax core, " + audit.uid);
                }
            }

            XLog.i("Audit Package worker successfully finished");
            return Result.success();
        }
    }
}
