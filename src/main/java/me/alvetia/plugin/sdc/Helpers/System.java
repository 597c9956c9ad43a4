/*
 * Reads device facts from Android: the secure Android ID, a two-part code derived from the build
 * manufacturer and model, a fixed version string, and whether the active network is connected.
 * Every method is static and independent of the others; the two that take a Context need a live
 * one to reach system services.
 */
package me.alvetia.plugin.sdc.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * System helper class
 * checks system params
 *
 */

public class System {

    public static String MANUFACTURER_SZC = "001";

    public static String SZC_MODEL_Z91PRO = "001";

    /**
     * Returns a deviceUniqueIdentifier required for communication with sdc
     */
    public static String getDeviceUniqueIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns Lpfr unique identifier from the device manufacturer
     */
    public static String getLpfrUniqueIdentifier() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        String manufacturerCode = null;
        String modelCode = null;

        // Matches are exact and case-sensitive; any other manufacturer name leaves
        // manufacturerCode null.
        if(manufacturer.equals("ZCS") || manufacturer.equals("szzcs") || manufacturer.equals("digitron ist")) {
            manufacturerCode = MANUFACTURER_SZC;
        }

        if(model.equals("Z91Pro") || model.equals("digitron ist Z91")) {
            modelCode = SZC_MODEL_Z91PRO;
        }

        // Concatenation renders a null code as the text "null" instead of failing; a ZCS Z91Pro
        // gives "001" + "001" = "001001".
        return manufacturerCode + modelCode;
    }

    /**
     * Returns current software version
     */
    public static String getSoftwareVersion() {
        return "1.0.0";
    }

    /**
     * Returns true if device has internet connection
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo gives null and the check returns
        // false before isAvailable is reached.
        return nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
    }
}
