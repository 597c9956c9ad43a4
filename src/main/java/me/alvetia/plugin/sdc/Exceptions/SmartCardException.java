/*
 * Base checked exception, with no fields, that the card error classes here extend.
 */
package me.alvetia.plugin.sdc.Exceptions;

public class SmartCardException extends Exception {
}
