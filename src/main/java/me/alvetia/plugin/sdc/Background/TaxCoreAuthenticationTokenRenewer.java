/*
 * Refreshes the tax core authentication token on each alarm broadcast, but only when the PIN is
 * verified and an internet connection is available. The network call to setToken runs on a worker
 * thread under goAsync, and finish() is called after it returns.
 */
package me.alvetia.plugin.sdc.Background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.alvetia.plugin.sdc.NetworkStateMonitor;
import me.alvetia.plugin.sdc.PinContainer;
import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

public class TaxCoreAuthenticationTokenRenewer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PinContainer.getPinContainer().isPinVerified() || !NetworkStateMonitor.checkForInternetConnection(context)) {
            return;
        }

        final PendingResult result = goAsync();

        Thread thread = new Thread() {
            @Override
            public void run() {
                TaxCoreApiService taxCoreApiService = TaxCoreApiService.getInstance(context);
                if (taxCoreApiService != null){
                    taxCoreApiService.setToken();
                }
                result.finish();
            }
        };

        thread.start();
    }

}
