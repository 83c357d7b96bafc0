/*
 * Small helpers for byte order, clamping, hex dumps and stack-trace text.
 */
package com.nortarel;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

final class Utils {
    /**
     * Swaps the two bytes; for example, 0x1234 becomes 0x3412.
     */
    static short swapInt16(short value)  {
        return (short) (((value & 0xff) << 8) | ((value >> 8) & 0xff));
    }

    /**
     * Clamps `value` to [min, max]; for example, (15, 0, 10) gives 10. If `min` exceeds `max`, the
     * result is `min`.
     */
    static int ensureRange(int value, int min, int max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Two uppercase hex digits per byte from `offset` for `count` bytes; for example, the bytes
     * {0x0A, 0xFF} give "0AFF".
     */
    static String toHex(byte[] array, int offset, int count) {
        StringBuilder b = new StringBuilder(count * 2);
        int end = offset + count;
        for(int i = offset; i < end; ++i) {
            b.append(String.format("%02X", array[i]));
        }
        return b.toString();
    }

    /**
     * Returns the full printed stack trace as a string.
     */
    static String getTrace(Throwable e) throws IOException {
        try(StringWriter str = new StringWriter()) {
            try(PrintWriter print = new PrintWriter(str)) {
                e.printStackTrace(print);
            }
            return str.toString();
        }
    }
}
