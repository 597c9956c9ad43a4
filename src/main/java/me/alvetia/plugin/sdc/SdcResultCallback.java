/*
 * Receives each SDC result as one JSON string.
 */
package me.alvetia.plugin.sdc;

public interface SdcResultCallback {
    void onResult(String response);
}
