/*
 * Maps on/off to the device bytes 0xFF and 0x00.
 */
package com.nortarel;

public enum SwitchState {
    ON(0xFF),
    OFF(0x00);

    final int value;
    SwitchState(int value) {
        this.value = value;
    }

    /**
     * Any nonzero value means ON; for example, 0x01 gives ON.
     */
    static SwitchState valueOf(int value) {
        if(value != 0) return ON;
        return OFF;
    }
}
