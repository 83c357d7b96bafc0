/*
 * Sends `CMD_SET_QUERY` with the `ToData` encoding of the query parameters at offset 0, and
 * completes with null when a Response frame with the same code arrives.
 */
package com.nortarel;

final class SetQueryParametersCommand extends QueryParametersCommand<Void> {
    private static final int QUERY_PARAMS_FIELD = 0;

    SetQueryParametersCommand(QueryParams params) {
        super(Codes.CMD_SET_QUERY, QUERY_PARAMS_FIELD_SIZE);
        writeData(QUERY_PARAMS_FIELD, ToData(params));
    }

    @Override
    protected Void resultFromBytes(byte[] bytes) {
        return null;
    }

    @Override
    public void receive(FrameType type, byte cmd, byte[] data) {
        // Other frames are ignored, so the command keeps waiting.
        if(type == FrameType.Response && cmd == Codes.CMD_SET_QUERY) {
            setResult(data);
        }
    }
}
