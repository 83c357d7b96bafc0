/*
 * Sends `CMD_SET_MODEM_PARA` with the `PARAMS_SIZE`-byte encoding from `ToData` at offset 0, and
 * completes with null on the matching response.
 */
package com.nortarel;

final class SetModemParamsCommand extends ModemParamsCommand<Void> {
    private static final int PARAMS_DATA_OFFSET = 0;

    SetModemParamsCommand(ModemParams params) {
        super(Codes.CMD_SET_MODEM_PARA, PARAMS_SIZE);
        writeData(PARAMS_DATA_OFFSET, ToData(params));
    }

    @Override
    protected Void resultFromBytes(byte[] bytes) {
        return null;
    }

    @Override
    public void receive(FrameType type, byte cmd, byte[] data) {
        // Frames of other types or codes are ignored and leave the command waiting.
        if(type == FrameType.Response && cmd == Codes.CMD_SET_MODEM_PARA) {
            setResult(data);
        }
    }
}
