/*
 * Reads the modem parameters: sends the request with no payload and, on the matching Response,
 * decodes the payload with the shared FromData layout.
 */
package com.nortarel;

final class GetModemParamsCommand extends ModemParamsCommand<ModemParams> {

    GetModemParamsCommand(){
        super(Codes.CMD_GET_MODEM_PARA, 0);
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if(type == FrameType.Response && command == Codes.CMD_GET_MODEM_PARA){
            setResult(data);
        }
    }

    @Override
    protected ModemParams resultFromBytes(byte[] data) {
        return FromData(data);
    }
}
