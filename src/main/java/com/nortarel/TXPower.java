/*
 * Transmit power held in hundredths of a dBm.
 */
package com.nortarel;

public final class TXPower {
    public final int value;

    TXPower(int value) {
        this.value = value;
    }

    public static TXPower valueOf(int value) {
        return new TXPower(value);
    }

    /**
     * For example, 2650 gives 26.5, and `toString` renders it with two decimals as "26.50".
     */
    public float toDBm() {
        return this.value / 100f;
    }

    @Override
    public String toString() {
        return String.format("%.2f", toDBm());
    }
}
