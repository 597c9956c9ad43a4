/*
 * Empty SmartCardException subtype with no fields, distinguished from its parent only by type.
 */
package me.alvetia.plugin.sdc.Exceptions;

public class InvoiceFiscalizationDisabledException extends SmartCardException {
}
