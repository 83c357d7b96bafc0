/*
 * Holds the modem settings (mixer gain, IF amplifier gain and a 16-bit threshold) as a mutable
 * value with defaults. Its enums map each gain to a one-byte wire code and a display label.
 */
package com.nortarel;

import java.util.Map;

/**
 * Modem params type.
 */
public final class ModemParams {

    /**
     * Codes 0 to 6; valueOf looks a code up and gives null for any other value.
     */
    public enum MixerGain{
        _0DB(0x00, "0dB"),
        _3DB(0x01, "3dB"),
        _6DB(0x02, "6dB"),
        _9DB(0x03, "9dB"),
        _12DB(0x04, "12dB"),
        _15DB(0x05, "15dB"),
        _16DB(0x06, "16dB");

        private final static Map<Integer, MixerGain> _map = new EnumMap<>(MixerGain.class, item -> (int) item.value);

        final byte value;
        final String name;

        MixerGain(int code, String name) {
            value = (byte)code;
            this.name = name;
        }

        static MixerGain valueOf(int code){
            return _map.get(code);
        }

        @Override
        public String toString(){
            return name;
        }
    }

    /**
     * Codes 0 to 7, looked up the same way as the mixer gain.
     */
    public enum IFAMPGain{
        _12DB(0x00, "12dB"),
        _18DB(0x01, "18dB"),
        _21DB(0x02, "21dB"),
        _24DB(0x03, "24dB"),
        _27DB(0x04, "27dB"),
        _30DB(0x05, "30dB"),
        _36DB(0x06, "36dB"),
        _40DB(0x07, "40dB");

        private final static Map<Integer, IFAMPGain> _map = new EnumMap<>(IFAMPGain.class, item -> (int) item.value);

        final byte value;
        final String name;

        IFAMPGain(int code, String name) {
            value = (byte)code;
            this.name = name;
        }

        static IFAMPGain valueOf(int code){
            return _map.get(code);
        }

        @Override
        public String toString(){
            return name;
        }
    }

    /**
     * Defaults are mixer gain code 2, IF gain code 6 and threshold 0x01B0.
     * ModemParamsCommand.ToData reads .value from both gains, so they must be non-null before
     * encoding.
     */
    public MixerGain mixerGain = MixerGain._6DB;
    public IFAMPGain ifampGain = IFAMPGain._36DB;
    public short threshold = 0x01B0;

    @Override
    public String toString(){
        // The threshold prints as four unsigned hex digits, so 0x01B0 shows as 01B0.
        return String.format(
                "MixerGain: %s; IFAMPGain: %s; Threshold: %04X",
                mixerGain, ifampGain, threshold);
    }
}
