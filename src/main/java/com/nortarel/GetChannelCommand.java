package com.nortarel;

/**
 * Short-time command to get channel.
 */
final class GetChannelCommand extends Command<Integer> {
    private static final int FIELD_RF_CHANNEL = 0;

    GetChannelCommand(){
        super((byte) 0xAA);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        // Only a Response echoing this command byte completes the command; other frames are
        // ignored.
        if(type == FrameType.Response && command == (byte) 0xAA){
            setResult(data);
        }
    }

    @Override
    protected Integer resultFromBytes(byte[] data) {
        // The byte is signed, so the channel reads as -128 to 127.
        return (int)data[FIELD_RF_CHANNEL];
    }
}
