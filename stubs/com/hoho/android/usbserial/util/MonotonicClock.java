/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no reachable registry
 * serves: only the members this project calls.
 */
package com.hoho.android.usbserial.util;

public final class MonotonicClock {
    private MonotonicClock() {}

    /**
     * Milliseconds of a clock that never goes back.
     */
    public static long millis() {
        return System.nanoTime() / 1_000_000;
    }
}
