/*
 * Holds the byte constants of the device frame protocol: BaseCommand builds each outgoing frame as
 * begin byte, frame type, command code, two-byte big-endian length, parameters, checksum and end
 * byte, and CommandProcessor parses incoming frames with the same layout.
 */
package com.nortarel;

/**
 * Command, frame and response codes
 */
final class Codes {

    private Codes() {
    }

    /**
     * The receive loop treats each occurrence as a possible frame start, then checks the type byte
     * after it.
     */
    static final byte FRAME_BEGIN_BYTE = (byte) 0xBB;

    // Frame type codes
    static final byte
            FRAME_TYPE_CMD = 0x00,
            FRAME_TYPE_RESPONSE = 0x01,
            FRAME_TYPE_NOTICE = 0x02;

    /**
     * An incoming frame is accepted only when this byte directly follows a matching checksum and
     * the data length equals the length field.
     */
    static final byte FRAME_END_BYTE = 0x7E;

    // Command codes
    static final byte
            CMD_GET_MODULE_INFO = 0x03,
            CMD_SET_REGION = 0x07,
            CMD_GET_REGION = 0x08,
            CMD_SAVE_NV_CONFIG = 0x09,
            CMD_LOAD_NV_CONFIG = 0x0A,
            CMD_GET_QUERY = 0x0D,
            CMD_SET_QUERY = 0x0E,
            CMD_SET_CW = (byte) 0xB0,
            CMD_GET_POWER = (byte) 0xB7,
            CMD_SET_POWER = (byte) 0xB6,
            CMD_GET_RF_CHANNEL = (byte) 0xAA,
            CMD_SET_RF_CHANNEL = (byte) 0xAB,
            CMD_GET_MODEM_PARA = (byte) 0xF1,
            CMD_SET_MODEM_PARA = (byte) 0xF0,
            CMD_INVENTORY = 0x22,
            CMD_READ_MULTI = 0x27,
            CMD_STOP_MULTI = 0x28,
            CMD_SET_FHSS = (byte) 0xAD,
            CMD_SET_READER_ENV_MODE = (byte) 0xF5,
            CMD_INSERT_FHSS_CHANNEL = (byte) 0xA9;

    // Response codes
    static final byte RESPONSE_ERROR = (byte) 0xFF;

    // Module information string description fields
    static final byte
            MODULE_HARDWARE_VERSION_FIELD = 0x00,
            MODULE_SOFTWARE_VERSION_FIELD = 0x01,
            MODULE_MANUFACTURER_INFO_FIELD = 0x02;
}
