/*
 * Stand-in for Sunmi's printer library: told when the printer service connects or disconnects.
 */
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
