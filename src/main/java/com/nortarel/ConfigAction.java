package com.nortarel;

/**
 * Reader configuration action
 */
public enum ConfigAction {
    /**
     * Erases configuration parameters in permanent memory
     */
    Erase(0),

    /**
     * Saves configuration parameters to permanent memory
     */
    Save(1);


    /**
     * Code for the action: 0 for Erase, 1 for Save.
     */
    final byte value;

    ConfigAction(int value) {
        this.value = (byte) value;
    }
}
