/*
 * Sends `CMD_SET_READER_ENV_MODE` with a one-byte payload holding the mode value, and completes
 * with null on the Response frame with that code.
 */
package com.nortarel;

final class SetReaderModeCommand extends Command<Void> {
    private static final int 
            FIELD_COMMAND_SIZE = 1,
            FIELD_COMMAND = 0;
    
    SetReaderModeCommand(ReaderMode mode) {
        super(Codes.CMD_SET_READER_ENV_MODE, FIELD_COMMAND_SIZE);
        // The cast keeps only the low 8 bits of `mode.value`.
        writeData(FIELD_COMMAND, new byte[] { (byte)mode.value });
    }

    @Override
    protected Void resultFromBytes(byte[] bytes) {
        return null;
    }

    @Override
    public void receive(FrameType type, byte cmd, byte[] data) {
        if(type == FrameType.Response && cmd == Codes.CMD_SET_READER_ENV_MODE) {
            setResult(data);
        }
    }
}
