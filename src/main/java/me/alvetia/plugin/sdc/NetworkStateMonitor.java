package me.alvetia.plugin.sdc;

import android.content.Context;

import me.alvetia.plugin.sdc.Helpers.System;

/**
 * Remembers whether the last connectivity check, or the last failed TaxCore request, found the
 * device online.
 */
public class NetworkStateMonitor {
    private static boolean internetConnectionAvailable = false;

    public static boolean checkForInternetConnection(Context context) {
        internetConnectionAvailable = System.hasInternetConnection(context);
        return internetConnectionAvailable;
    }

    public static boolean internetConnectionWasAvailableOnLastCheck() {
        return internetConnectionAvailable;
    }

    public static void setInternetConnectionAvailableState(boolean available) {
        internetConnectionAvailable = available;
    }
}
