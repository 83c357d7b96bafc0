/*
 * Names the two frame kinds and maps a numeric frame code back to its constant.
 */
package com.nortarel;

import java.util.Map;

/**
 * Frame type
 */
enum FrameType {
    Response(Codes.FRAME_TYPE_RESPONSE),
    Notice(Codes.FRAME_TYPE_NOTICE);

    private final static Map<Integer, FrameType> _map = new EnumMap<>(FrameType.class, item -> (int) item.value);

    final byte value;

    FrameType(byte value) {
        this.value = value;
    }

    /**
     * Gives null for a code that no constant carries, as Map.get does.
     */
    static FrameType valueOf(int code) {
        return _map.get(code);
    }
}
