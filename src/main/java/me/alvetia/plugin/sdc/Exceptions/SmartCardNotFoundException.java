/*
 * Creating this exception resets the shared PinContainer PIN, even if it is never thrown.
 */
package me.alvetia.plugin.sdc.Exceptions;

import me.alvetia.plugin.sdc.PinContainer;

public class SmartCardNotFoundException extends SmartCardException {
    public SmartCardNotFoundException() {
        PinContainer.getPinContainer().resetPin();
    }
}
