/*
 * Selects the RF channel by sending its number as a single byte; a Response for the same command
 * completes it with no value.
 */
package com.nortarel;

/**
 * Short-time command to set channel.
 */
final class SetChannelCommand extends Command<Void> {

    private static final int DATA_SIZE = 1;
    private static final int FIELD_CHANNEL = 0;

    SetChannelCommand(int channel) {
        super(Codes.CMD_SET_RF_CHANNEL, DATA_SIZE);

        // Only the low eight bits of channel are sent, so 260 goes out as 4.
        writeData(FIELD_CHANNEL, new byte[]{(byte)channel});
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if (type == FrameType.Response && command == Codes.CMD_SET_RF_CHANNEL) {
            setResult(data);
        }
    }

    @Override
    protected Void resultFromBytes(byte[] data) {
        return null;
    }
}
