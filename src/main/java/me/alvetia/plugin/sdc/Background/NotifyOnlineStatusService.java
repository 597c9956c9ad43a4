/*
 * Receiver that, on each alarm broadcast, reports the device's online status to the tax core
 * service and, when the secure element is locked, starts a remote audit. onReceive runs the cheap
 * checks on the calling thread. It then uses goAsync so a worker thread can do the network and
 * secure element work after onReceive returns. Each return path in that thread calls
 * result.finish() to end the broadcast. The worker reads the db field that onReceive assigned just
 * before starting it.
 */
package me.alvetia.plugin.sdc.Background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.elvishew.xlog.XLog;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Entities.Audit;
import me.alvetia.plugin.sdc.Entities.AuthenticationToken;
import me.alvetia.plugin.sdc.NetworkStateMonitor;
import me.alvetia.plugin.sdc.PinContainer;
import me.alvetia.plugin.sdc.Services.DbService;
import me.alvetia.plugin.sdc.Services.EsdcService;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

import org.json.JSONException;

public class NotifyOnlineStatusService extends BroadcastReceiver {
    private AppDatabase db;

    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.d("Firing notify online");
        db = DbService.getDbInstance(context);
        // Nothing runs until the local device is initialized and the PIN has been verified in this
        // process.
        if (!db.settingsDao().isEsdcInitialized() || !PinContainer.getPinContainer().isPinVerified()) {
            return;
        }


        final PendingResult result = goAsync();
        Thread thread = new Thread() {
            @Override
            public void run() {
                AuthenticationToken token = db.authenticationTokenDao().last();
                if (token == null || token.token == null) {
                    XLog.i("Skipping notify online as there is no token yet");
                    result.finish();
                    return;
                }

                // Connectivity is sampled once and reused for both the audit submission and the
                // status notification.
                final boolean isOnline =  NetworkStateMonitor.checkForInternetConnection(context);

                PowerManager pwMgn = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (!pwMgn.isInteractive()) {
                    XLog.d("Device is sleeping. No checks");
                    result.finish();
                    return;
                }

                try {
                    // Locking on the application context serializes this secure element work with
                    // any other code that locks the same object, so two broadcasts cannot start
                    // audits at the same time.
                    synchronized (context.getApplicationContext()){
                        if (EsdcService.getInstance(context).isSecureElementLocked()) {
                            XLog.i("SE is locked. Trying to self-initialize Audit when notifying online status");
                            Audit audit = Audit.initializeRemoteAudit(context);
                            // initializeRemoteAudit returns null inside its five-minute window, so
                            // nothing is stored or sent then.
                            if (audit != null) {
                                db.auditDao().insert(audit);
                                XLog.i("Audit successfully stored", audit);
                                // When offline, the audit is only stored.
                                if (isOnline) {
                                    try {
                                        TaxCoreApiService taxCoreApiService = TaxCoreApiService.getInstance(context);
                                        taxCoreApiService.submitAuditRequestPayload(audit);
                                    } catch (JSONException e){
                                        XLog.e("Json parsing error while sending audit arp to tax core, "+ audit.uid);
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("Error occurred when trying to initiate Audit while notifying online status on card with locked SE", e);
                }


                if (isOnline) {
                    TaxCoreApiService taxCoreApiService = TaxCoreApiService.getInstance(context);
                    if (taxCoreApiService != null && taxCoreApiService.hasToken()) {
                        taxCoreApiService.notifyOnlineStatus();
                    }

                }

                result.finish();
            }
        };

        thread.start();
    }
}
