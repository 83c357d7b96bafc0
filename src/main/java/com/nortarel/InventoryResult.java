/*
 * Decodes one tag record from an inventory notice payload into RSSI, PC word, EPC hex string and
 * CRC word, all fixed at construction.
 */
package com.nortarel;

import java.nio.ByteBuffer;

public final class InventoryResult {

    private static final int RSSI_FIELD = 0;
    private static final int PC_FIELD = 1;
    private static final int PC_FIELD_SIZE = 2;
    private static final int EPC_FIELD = 3;
    private static final int EPC_FIELD_SIZE = 12;
    private static final int CRC_FIELD = 15;
    private static final int CRC_FIELD_SIZE = 2;

    public final byte rssi;
    public final short pc;
    public final String epc;
    public final short crc;

    /**
     * Needs at least 17 bytes: RSSI at 0, PC at 1-2, EPC at 3-14, CRC at 15-16, with both words
     * big-endian; shorter data throws.
     */
    InventoryResult(byte[] data) {
        rssi = data[RSSI_FIELD];
        pc = ByteBuffer.wrap(data, PC_FIELD, PC_FIELD_SIZE).getShort();
        epc = Utils.toHex(data, EPC_FIELD, EPC_FIELD_SIZE);
        crc = ByteBuffer.wrap(data, CRC_FIELD, CRC_FIELD_SIZE).getShort();
    }

    @Override
    public String toString(){
        // %X prints a short unsigned, so a pc of -1 shows as FFFF, while RSSI prints as a signed
        // byte.
        return String.format(
                "RSSI: %d; PC: %04X; EPC: %s; CRC: %04X",
                rssi, pc, epc, crc);
    }
}
