/*
 * Reads the query parameters with an empty request and, on a Response for the same command,
 * unpacks the two-byte payload into QueryParams through FromData.
 */
package com.nortarel;

/**
 * GET_QUERY_PARAMETERS
 */
final class GetQueryParametersCommand extends QueryParametersCommand<QueryParams> {

    GetQueryParametersCommand(){
        super(Codes.CMD_GET_QUERY, 0);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if(type == FrameType.Response && command == Codes.CMD_GET_QUERY){
            setResult(data);
        }
    }

    @Override
    protected QueryParams resultFromBytes(byte[] data) {
        return FromData(data);
    }
}
