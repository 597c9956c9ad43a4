/*
 * Stand-in for the POS terminal maker's SDK (com.zcs.sdk): the terminal's system device. Here the
 * device is always powered and its SDK initializes at once; each call answers 0 (success).
 */
package com.zcs.sdk;

public class Sys {
    public int getFirmwareVer(String[] version) {
        version[0] = "stand-in";
        return 0;
    }

    public int sysPowerOn() {
        return 0;
    }

    public int sdkInit() {
        return 0;
    }
}
