/*
 * Shares the four-byte modem parameter layout between the get and set commands. FromData decodes a
 * reply payload into ModemParams, and ToData encodes one for a request.
 */
package com.nortarel;

import java.nio.ByteBuffer;

/**
 * Short-time commands for reading and writing the modem parameters.
 * @param <TResult> Use resultFromBytes function to map result bytes to this type.
 */
abstract class ModemParamsCommand<TResult> extends Command<TResult> {

    private static final int FIELD_MIXER_G = 0;
    private static final int FIELD_IF_G = 1;
    private static final int FIELD_THRESHOLD = 2;
    private static final int FIELD_THRESHOLD_SIZE = 2;

    /**
     * Equals 4: mixer gain at byte 0, IF gain at byte 1, threshold at bytes 2-3.
     */
    protected static final int PARAMS_SIZE = FIELD_THRESHOLD + FIELD_THRESHOLD_SIZE;

    protected ModemParamsCommand(byte command, int paramsLength) {
        super(command, paramsLength);
    }

    /**
     * Needs at least four bytes; an unknown gain code becomes a null field, and the threshold is
     * read big-endian.
     */
    protected static ModemParams FromData(byte[] data) {
        ModemParams params = new ModemParams();

        params.mixerGain = ModemParams.MixerGain.valueOf(data[FIELD_MIXER_G]);
        params.ifampGain = ModemParams.IFAMPGain.valueOf(data[FIELD_IF_G]);
        params.threshold = ByteBuffer.wrap(data, FIELD_THRESHOLD, FIELD_THRESHOLD_SIZE).getShort();

        return params;
    }

    /**
     * Both gains must be non-null; the threshold is written big-endian, so 0x01B0 becomes 0x01,
     * 0xB0.
     */
    protected static byte[] ToData(ModemParams params) {
        byte[] data = new byte[PARAMS_SIZE];

        data[FIELD_MIXER_G] = params.mixerGain.value;
        data[FIELD_IF_G] = params.ifampGain.value;
        ByteBuffer.wrap(data, FIELD_THRESHOLD, FIELD_THRESHOLD_SIZE).putShort(params.threshold);

        return data;
    }
}
