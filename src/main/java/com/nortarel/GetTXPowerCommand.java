/*
 * Requests the transmit power and turns the matching Response payload into a TXPower value.
 */
package com.nortarel;

import java.nio.ByteBuffer;

/**
 * Short-time command to get TX power value.
 */
final class GetTXPowerCommand extends Command<TXPower> {

    GetTXPowerCommand(){
        super(Codes.CMD_GET_POWER);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if(type == FrameType.Response && command == Codes.CMD_GET_POWER){
            setResult(data);
        }
    }

    @Override
    protected TXPower resultFromBytes(byte[] data) {
        // Reads the first two bytes big-endian as unsigned, so 0x07 0xD0 gives 2000; fewer than
        // two bytes throws.
        return TXPower.valueOf(Short.toUnsignedInt(ByteBuffer.wrap(data).getShort()));
    }
}
