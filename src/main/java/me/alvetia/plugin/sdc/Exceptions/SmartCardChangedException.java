package me.alvetia.plugin.sdc.Exceptions;

/**
 * thrown when user removed card from reader and inserted another card
 */
public class SmartCardChangedException extends SmartCardException {
}
