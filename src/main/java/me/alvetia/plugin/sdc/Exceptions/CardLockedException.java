/*
 * Empty SmartCardException subtype, letting callers catch this card state apart from others.
 */
package me.alvetia.plugin.sdc.Exceptions;

public class CardLockedException extends SmartCardException {
}
