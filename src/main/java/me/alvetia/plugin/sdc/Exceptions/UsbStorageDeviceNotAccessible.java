/*
 * Empty IOException subtype, caught by any handler for IOException as well.
 */
package me.alvetia.plugin.sdc.Exceptions;

import java.io.IOException;

public class UsbStorageDeviceNotAccessible extends IOException {
}
