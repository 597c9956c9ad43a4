/*
 * Keeps one shared PIN in a lazily created singleton that getPinContainer builds on its first
 * call; any non-null value counts as verified until resetPin clears it.
 */
package me.alvetia.plugin.sdc;

public class PinContainer {
    private static PinContainer pinContainer;
    private String pin = null;

    private PinContainer() {

    }

    public static PinContainer getPinContainer(){
        if(pinContainer == null) pinContainer = new PinContainer();
        return pinContainer;
    }

    public void setPin(String pin){
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    public void resetPin() {
        this.pin = null;
    }
    public boolean isPinVerified(){
        return this.pin != null;
    }
}
