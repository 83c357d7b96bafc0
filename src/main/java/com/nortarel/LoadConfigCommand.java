/*
 * Loads the stored configuration and reports success from the command byte of any Response frame,
 * whatever command it names.
 */
package com.nortarel;

final class LoadConfigCommand extends Command<Boolean> {

    LoadConfigCommand() {
        super(Codes.CMD_LOAD_NV_CONFIG);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if (type == FrameType.Response) {
            setResult(new byte[]{command});
        }
    }

    @Override
    protected Boolean resultFromBytes(byte[] data) {
        // True unless the module answered with the error code.
        return data[0] != Codes.RESPONSE_ERROR;
    }
}
