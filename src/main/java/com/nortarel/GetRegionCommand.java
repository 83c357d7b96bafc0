/*
 * Requests the RF region and maps the first byte of the matching Response payload to an RFRegion
 * constant.
 */
package com.nortarel;

/**
 * Short-time command to get RF Region.
 */
final class GetRegionCommand extends Command<RFRegion> {

    private static final int FIELD_RF_REGION = 0;

    GetRegionCommand()
    {
        super(Codes.CMD_GET_REGION);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if(type == FrameType.Response && command == Codes.CMD_GET_REGION){
            setResult(data);
        }
    }

    @Override
    protected RFRegion resultFromBytes(byte[] data) {
        // The lookup is by region code, not by ordinal; an unlisted code gives null.
        return RFRegion.valueOf(data[FIELD_RF_REGION]);
    }
}
