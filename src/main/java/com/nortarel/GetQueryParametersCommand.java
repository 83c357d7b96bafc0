package com.nortarel;

/**
 * GET_QUERY_PARAMETERS
 */
final class GetQueryParametersCommand extends QueryParametersCommand<QueryParams> {

    GetQueryParametersCommand(){
        // The request has no parameters; the reply is the two-byte query word.
        super((byte) 0x0D, 0);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if(type == FrameType.Response && command == (byte) 0x0D){
            setResult(data);
        }
    }

    @Override
    protected QueryParams resultFromBytes(byte[] data) {
        return FromData(data);
    }
}
