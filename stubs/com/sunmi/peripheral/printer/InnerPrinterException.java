/*
 * Stand-in for Sunmi's printer library, which no registry serves: binding the printer service
 * failed.
 */
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
