/*
 * Value holder pairing virtualizer strength support with a strength; only strength can change, and
 * setVirtualizerState reads nothing else.
 */
package com.welretor.audioswipe.models.equaliser;

public class VirtualizerState {
    private short strength;
    private boolean supported;

    public VirtualizerState(boolean supported, short strength) {
        this.supported = supported;
        this.strength = strength;
    }

    public short getStrength() {
        return strength;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setStrength(short strength) {
        this.strength = strength;
    }
}
