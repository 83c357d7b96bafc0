/*
 * Lists the supported RF regions with their wire code, channel count, base frequency and channel
 * spacing. It turns a channel index into a frequency rounded to three decimals.
 */
package com.nortarel;

import java.util.Map;

/**
 * RF Region type.
 */
public enum RFRegion{
    China900(0x01, 20, 920.125f, 0.25f),
    China800(0x04, 20, 840.125f, 0.25f),
    USA(0x02, 52, 902.25f, 0.5f),
    Europe(0x03, 15, 865.1f, 0.2f),
    Korea(0x06, 32, 917.1f, 0.2f);

    /**
     * Keyed by the wire code, which differs from declaration order: China800 is code 4 but the
     * second constant.
     */
    private final static Map<Integer, RFRegion> _map = new EnumMap<>(RFRegion.class, item -> item.value);

    final int value;
    final int numberOfChannels;
    final float baseFrequency;
    final float frequencyStep;

    RFRegion(int code, int numberOfChannels, float baseFrequency, float frequencyStep){
        value = code;
        this.numberOfChannels = numberOfChannels;
        this.baseFrequency = baseFrequency;
        this.frequencyStep = frequencyStep;
    }

    static RFRegion valueOf(int code) {
        return _map.get(code);
    }

    /**
     * Adds half a thousandth before truncating, so positive values round half up; 903.7504 becomes
     * 903.75.
     */
    private static float Round1000(float value) {
        return (int)(value * 1000.0f + 0.5f) / 1000.0f;
    }

    /**
     * The channel first goes through Utils.ensureRange with bounds 0 and count-1; for USA, channel
     * 3 gives 902.25 + 3 × 0.5 = 903.75.
     */
    public static float GetFrequency(RFRegion region, int channel){
        return Round1000(Utils.ensureRange(channel, 0, region.numberOfChannels - 1) *
                region.frequencyStep + region.baseFrequency);
    }

    /**
     * Channel i sits at base + i × step, so Europe's 15 entries run from 865.1 to 867.9.
     */
    public static float[] GetFrequencyRange(RFRegion region){
        float[] range = new float[region.numberOfChannels];
        for(int i = 0; i < region.numberOfChannels; i++){
            range[i] = Round1000(i * region.frequencyStep + region.baseFrequency);
        }

        return range;
    }
}
