/*
 * Callback through which printer binding reports its outcome as a string message.
 */
package me.alvetia.plugin.print;

public interface AriaPrintResultCallback {
	void onResult(String msg);
}
