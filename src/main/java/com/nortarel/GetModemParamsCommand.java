package com.nortarel;

final class GetModemParamsCommand extends ModemParamsCommand<ModemParams> {

    GetModemParamsCommand(){
        // The request has no parameters; the reply uses the four-byte modem layout.
        super((byte) 0xF1, 0);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if(type == FrameType.Response && command == (byte) 0xF1){
            setResult(data);
        }
    }

    @Override
    protected ModemParams resultFromBytes(byte[] data) {
        return FromData(data);
    }
}
