/*
 * Asks the module for one kind of information text, sending the info type as a one-byte payload,
 * and decodes the matching Response as a string.
 */
package com.nortarel;

import java.nio.charset.Charset;

final class GetDeviceInfoCommand extends Command<String>{

    private static final int FIELD_PARAM_TYPE_SIZE = 1;
    private static final int FIELD_PARAM_TYPE = 0;
    private static final int FIELD_TEXT_OFFSET = FIELD_PARAM_TYPE_SIZE;

    GetDeviceInfoCommand(DeviceInfoType infoType){
        super(Codes.CMD_GET_MODULE_INFO, FIELD_PARAM_TYPE_SIZE);

        writeData(FIELD_PARAM_TYPE, new byte[] {infoType.value});
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) {
        if(type == FrameType.Response && command == Codes.CMD_GET_MODULE_INFO){
            setResult(data);
        }
    }

    @Override
    protected String resultFromBytes(byte[] data) {
        // Skips the first payload byte and decodes the rest with the platform default charset; a
        // one-byte payload gives an empty string.
        return new String(data, FIELD_TEXT_OFFSET, data.length - FIELD_TEXT_OFFSET, Charset.defaultCharset());
    }
}
