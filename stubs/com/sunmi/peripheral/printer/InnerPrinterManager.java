/*
 * Stand-in for Sunmi's printer library, which no registry serves: binds the terminal's printer
 * service. The system property sunmi.printer says where the printer is: unset or "none", no
 * printer (binding fails); "stdout", standard output; else the file that the printed text goes to.
 */
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InnerPrinterManager {
    public static final String PRINTER_PROPERTY = "sunmi.printer";
    private static final InnerPrinterManager instance = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    /** Connects on the main looper, as Android delivers a bound service. */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        String printer = System.getProperty(PRINTER_PROPERTY, "none");
        if (printer.equals("none")) throw new InnerPrinterException("No printer service on this device");
        new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(new TextPrinterService(printer)));
        return true;
    }
}
