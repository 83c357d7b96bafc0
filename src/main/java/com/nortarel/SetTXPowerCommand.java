/*
 * Sends `CMD_SET_POWER` with the power as a 2-byte payload, and completes with null on the
 * matching Response frame.
 */
package com.nortarel;

import java.nio.ByteBuffer;

final class SetTXPowerCommand extends Command<Void> {
    private static final int
            FIELD_POWER_SIZE = 2,
            FIELD_POWER = 0;

    SetTXPowerCommand(TXPower power) {
        super(Codes.CMD_SET_POWER, FIELD_POWER_SIZE);

        // The buffer defaults to big-endian and the cast keeps the low 16 bits: a value of 2700
        // (27.00 dBm) is sent as the bytes 0x0A, 0x8C.
        ByteBuffer b = ByteBuffer.wrap(new byte[FIELD_POWER_SIZE]);
        b.putShort((short)power.value);
        writeData(FIELD_POWER, b.array());
    }

    @Override
    protected Void resultFromBytes(byte[] bytes) {
        return null;
    }

    @Override
    public void receive(FrameType type, byte cmd, byte[] data) {
        if(type == FrameType.Response && cmd == Codes.CMD_SET_POWER) {
            setResult(data);
        }
    }
}
