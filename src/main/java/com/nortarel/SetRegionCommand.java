/*
 * Sends `CMD_SET_REGION` with the region value as its single payload byte, and completes with null
 * once a Response frame with the same code arrives.
 */
package com.nortarel;

final class SetRegionCommand extends Command<Void> {
    private static final int 
            RF_REGION_LENGTH = 1,
            FIELD_RF_REGION = 0;

    SetRegionCommand(RFRegion region) {
        super(Codes.CMD_SET_REGION, RF_REGION_LENGTH);

        // Only the low 8 bits of `region.value` survive the cast.
        writeData(FIELD_RF_REGION, new byte[] { (byte)region.value });
    }

    @Override
    protected Void resultFromBytes(byte[] bytes) {
        return null;
    }

    @Override
    public void receive(FrameType type, byte cmd, byte[] data) {
        if(type == FrameType.Response && cmd == Codes.CMD_SET_REGION) {
            setResult(data);
        }
    }
}
