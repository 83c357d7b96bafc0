/*
 * Sends a one-byte CW setting taken from a SwitchState and completes on a Response for the same
 * command, whose payload is ignored.
 */
package com.nortarel;

/**
 * Short-time commands for setting CW.
 */
final class SetCWCommand extends Command<Void> {

    private static final int CW_SIZE = 1;

    private static final int FIELD_CW = 0;

    SetCWCommand(SwitchState CW) {
        super(Codes.CMD_SET_CW, CW_SIZE);

        // The state's value is cast to byte, keeping only its low eight bits.
        writeData(FIELD_CW, new byte[]{(byte)CW.value});
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if (type == FrameType.Response && command == Codes.CMD_SET_CW) {
            setResult(data);
        }
    }

    @Override
    protected Void resultFromBytes(byte[] data) {
        return null;
    }
}
