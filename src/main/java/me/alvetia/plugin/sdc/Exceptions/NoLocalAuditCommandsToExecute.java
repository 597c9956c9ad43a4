/*
 * Empty checked exception, outside the SmartCardException hierarchy, carrying no message or state.
 */
package me.alvetia.plugin.sdc.Exceptions;

public class NoLocalAuditCommandsToExecute extends Exception {
}
