/*
 * Stand-in for Sunmi's printer library: the printer service's calls that the project makes.
 */
package com.sunmi.peripheral.printer;

public interface SunmiPrinterService {
    void enterPrinterBuffer(boolean clean);

    void printText(String text, InnerResultCallback callback);

    void printTextWithFont(String text, String typeface, float fontSize, InnerResultCallback callback);

    void setAlignment(int alignment, InnerResultCallback callback);

    void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback);

    void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback);
}
