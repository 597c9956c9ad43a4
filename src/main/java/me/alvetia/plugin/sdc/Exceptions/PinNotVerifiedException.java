/*
 * Empty SmartCardException subtype; catching SmartCardException also catches this one.
 */
package me.alvetia.plugin.sdc.Exceptions;

public class PinNotVerifiedException extends SmartCardException {
}
