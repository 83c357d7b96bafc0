package com.nortarel;

final class ProcessConfigCommand extends Command<Boolean> {

    private static final int FIELD_ACTION = 0;
    private static final int FIELD_ACTION_SIZE = 1;

    ProcessConfigCommand(ConfigAction action) {
        super(Codes.CMD_SAVE_NV_CONFIG, FIELD_ACTION_SIZE);

        writeData(FIELD_ACTION, new byte[]{action.value});
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        // Any Response counts; its command byte becomes the result.
        if (type == FrameType.Response) {
            setResult(new byte[]{command});
        }
    }

    @Override
    protected Boolean resultFromBytes(byte[] data) {
        // The result is true exactly when the module acknowledged with an echo of 0x09.
        return data[0] == Codes.CMD_SAVE_NV_CONFIG;
    }
}
