/*
 * Sets the FHSS state by sending one byte taken from a SwitchState; only a Response for this
 * command completes it, and its payload is discarded.
 */
package com.nortarel;

/**
 * Command to set the FHSS channel state.
 */
final class SetFHSSChannelStateCommand extends Command<Void> {

    private static final int FIELD_FHSS_STATE = 0;
    private static final int FIELD_FHSS_SIZE = 1;

    SetFHSSChannelStateCommand(SwitchState state) {
        super(Codes.CMD_SET_FHSS, FIELD_FHSS_SIZE);

        // The cast keeps only the low eight bits of the state's value.
        writeData(FIELD_FHSS_STATE, new byte[]{(byte) state.value});
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if (type == FrameType.Response && command == Codes.CMD_SET_FHSS) {
            setResult(data);
        }
    }

    @Override
    protected Void resultFromBytes(byte[] data) {
        return null;
    }
}
