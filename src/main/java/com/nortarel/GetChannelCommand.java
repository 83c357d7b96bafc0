/*
 * Requests the RF channel and, when a Response frame for the same command arrives, reads the
 * channel number from the first payload byte.
 */
package com.nortarel;

/**
 * Short-time command to get channel.
 */
final class GetChannelCommand extends Command<Integer> {
    private static final int FIELD_RF_CHANNEL = 0;

    GetChannelCommand(){
        super(Codes.CMD_GET_RF_CHANNEL);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if(type == FrameType.Response && command == Codes.CMD_GET_RF_CHANNEL){
            setResult(data);
        }
    }

    @Override
    protected Integer resultFromBytes(byte[] data) {
        // The byte is sign-extended, so 0x85 reads back as -123.
        return (int)data[FIELD_RF_CHANNEL];
    }
}
