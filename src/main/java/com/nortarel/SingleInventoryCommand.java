/*
 * Sends `CMD_INVENTORY` with no payload. The tag data arrives in a Notice frame with that code and
 * becomes an `InventoryResult`.
 */
package com.nortarel;

final class SingleInventoryCommand extends Command<InventoryResult> {

    @Override
    protected InventoryResult resultFromBytes(byte[] bytes) {
        if(bytes != null) {
            return new InventoryResult(bytes);
        }

        return null;
    }

    SingleInventoryCommand() {
        super(Codes.CMD_INVENTORY);
    }

    @Override
    public void receive(FrameType type, byte cmd, byte[] data) {
        switch (type) {
            case Response:
                // An error response completes the command with null bytes, which `resultFromBytes`
                // maps to a null result. Any other Response frame is ignored while the command
                // waits for the notice.
                if(cmd == Codes.RESPONSE_ERROR) {
                    setResult(null);
                }
                break;
            case Notice:
                if(cmd == Codes.CMD_INVENTORY) {
                    setResult(data);
                }
                break;
        }
    }
}
