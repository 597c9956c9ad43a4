/*
 * Stand-in for Sunmi's printer library: binds the printer service. No Sunmi printer is here, so
 * binding fails.
 */
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    private static final InnerPrinterManager instance = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        throw new InnerPrinterException("No printer service on this device");
    }
}
