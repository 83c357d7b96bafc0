/*
 * Adds channels to the FHSS channel table by sending a length-prefixed list of channel numbers;
 * the Response payload is discarded.
 */
package com.nortarel;

/**
 * Command to insert channel to FHSS channels table.
 */
final class InsertFHSSChannelCommand extends Command<Void> {

    private static final int FIELD_FHSS = 0;

    InsertFHSSChannelCommand(int channels[]) {
        super(Codes.CMD_INSERT_FHSS_CHANNEL, channels == null ? 1 : channels.length + 1);

        // The payload is a count byte followed by one byte per channel, so {3, 7} becomes {2, 3,
        // 7} and null sends just {0}.
        byte data[] = new byte[channels == null ? 1 : channels.length + 1];

        data[0] = (byte) (data.length - 1);
        // Each channel is cast to byte, so only its low eight bits are sent.
        for (int i = 1; channels != null && i < data.length; i++)
            data[i] = (byte) channels[i - 1];

        writeData(FIELD_FHSS, data);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if (type == FrameType.Response && command == Codes.CMD_INSERT_FHSS_CHANNEL) {
            setResult(data);
        }
    }

    @Override
    protected Void resultFromBytes(byte[] data) {
        return null;
    }
}
