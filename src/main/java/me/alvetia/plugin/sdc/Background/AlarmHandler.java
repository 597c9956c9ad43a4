/*
 * Schedules and cancels two repeating wake-up alarms, one broadcasting to the online-status
 * receiver and one to the token-renewal receiver. setAlarmManager and cancelAlarmManager act on
 * the same pair. Cancelling works because cancelAlarm rebuilds the same PendingIntent that
 * scheduling created.
 */
package me.alvetia.plugin.sdc.Background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import me.alvetia.plugin.sdc.Services.TaxCoreApiService;

public class AlarmHandler {
    private AlarmManager am;
    private Context context;


    public AlarmHandler(Context context) {
        this.context = context;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void setAlarmManager() {
        scheduleAlarm(NotifyOnlineStatusService.class, TaxCoreApiService.checkOnlineStatusInterval);
        scheduleAlarm(TaxCoreAuthenticationTokenRenewer.class, 120);
    }

    public void cancelAlarmManager() {
        cancelAlarm(NotifyOnlineStatusService.class);
        cancelAlarm(TaxCoreAuthenticationTokenRenewer.class);
    }

    private void scheduleAlarm(Class receiverClass, int repetitionInterval) {
        Intent intent = new Intent(context, receiverClass);
        // Both alarms use request code 2, but each receiver class gives the Intent a different
        // component, so the two alarms get separate PendingIntents.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
        if (am != null) {
            // A trigger time of 0 is already in the past, so the first broadcast fires at once,
            // and RTC_WAKEUP wakes the device for it.
            am.setRepeating(AlarmManager.RTC_WAKEUP, 0, 120000, pIntent);
        }
    }

    private void cancelAlarm(Class receiverClass) {
        Intent intent = new Intent(context, receiverClass);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
        if (am != null) {
            am.cancel(pIntent);
        }
    }
}
