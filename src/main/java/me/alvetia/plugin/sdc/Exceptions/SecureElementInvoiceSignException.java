/*
 * Empty SmartCardException subtype, so it shares handlers with the other card errors.
 */
package me.alvetia.plugin.sdc.Exceptions;

public class SecureElementInvoiceSignException extends SmartCardException {
}
