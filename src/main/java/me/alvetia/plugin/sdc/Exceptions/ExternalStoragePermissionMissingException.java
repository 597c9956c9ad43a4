/*
 * Empty IOException subtype, so existing IOException handlers also catch it unchanged.
 */
package me.alvetia.plugin.sdc.Exceptions;

import java.io.IOException;

public class ExternalStoragePermissionMissingException extends IOException {
}
