/*
 * Names the two reader modes and maps a numeric mode code back to its constant, giving null for an
 * unknown code.
 */
package com.nortarel;

import java.util.Map;

/**
 * Reader mode type.
 */
public enum ReaderMode{
    HighSensitivity(0x00),
    Dense(0x01);

    private final static Map<Integer, ReaderMode> _map = new EnumMap<>(ReaderMode.class, item -> item.value);

    final int value;

    ReaderMode(int code){
        value = code;
    }

    static ReaderMode valueOf(int code) {
        return _map.get(code);
    }
}
