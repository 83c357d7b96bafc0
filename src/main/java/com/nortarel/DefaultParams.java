/*
 * Turns a module hardware version string into default settings: the constructor parses the model,
 * M100 or QM100, and an optional power rating with a regular expression. It then fills a
 * descending TX power table, demodulator parameters and query parameters for that model. The
 * fields are final and set once per instance, and get() builds a new instance on each call.
 */
package com.nortarel;

import androidx.core.util.Supplier;

import com.nortarel.exceptions.ArgumentNullException;
import com.nortarel.exceptions.InvalidArgumentException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains the specific default configuration parameters for each of the supported devices
 */
public final class DefaultParams {

    /**
     * The hardware version string
     */
    public final String hwVersion;

    /**
     * The TX power range
     */
    public final TXPower[] txPowerRange;

    /**
     * The demodulator parameters
     */
    public final ModemParams modemParams;

    /**
     * The RFID query parameters
     */
    public final QueryParams queryParams;

    /**
     * Matches at the start, case-insensitively, for example "M100 20dBm", "QM100" or "qm100 30dBm".
     * The power is optional. find() allows trailing text.
     */
    private static final Pattern _pattern = Pattern.compile("^(?:(M|QM)100)(?:\\s+(\\d{2})dBm)?", Pattern.CASE_INSENSITIVE);
    private static final String ARG_MSG = "Hardware version format is invalid";

    /**
     * Builds count levels stepping down from max; each level is passed to TXPower.valueOf as the
     * value times 100, truncated to int.
     */
    static private TXPower[] createPowerRange(int count, float max, float step) {
        TXPower[] powerRange = new TXPower[count];
        for (int i = 0; i < powerRange.length; ++i) {
            // For example, createPowerRange(6, 20, 1.25f) at i = 2 gives (20 - 2.5) * 100 = 1750,
            // and the whole table is 2000, 1875, 1750, 1625, 1500, 1375.
            powerRange[i] = TXPower.valueOf((int) ((max - i * step) * 100));
        }
        return powerRange;
    }

    /**
     * Returns the default parameters for given hardware version string
     *
     * @param hwVersion The hardware version string
     * @return The instance of DefaultParams
     */
    public static DefaultParams get(String hwVersion) {
        return new DefaultParams(hwVersion);
    }

    /**
     * Each supported branch assigns all four final fields and returns: M100 at 20 or 26 dBm, and
     * QM100 with no power or at 30 dBm.
     */
    private DefaultParams(String hwVersion) {
        if (hwVersion == null) {
            throw new ArgumentNullException(ARG_MSG, null);
        }
        Matcher match = _pattern.matcher(hwVersion);
        if (!match.find()) {
            throw new InvalidArgumentException(ARG_MSG, null);
        }
        this.hwVersion = hwVersion;

        // The pattern is case-insensitive, so group(1) may be "m" or "M". The two M branches
        // change only the mixer gain or only the threshold from the ModemParams defaults.
        if (match.group(1).equalsIgnoreCase("m")) {
            switch (match.group(2)) {
                case "20":
                    txPowerRange = createPowerRange(6, 20, 1.25f);
                    modemParams = new ModemParams();
                    modemParams.mixerGain = ModemParams.MixerGain._9DB;
                    queryParams = new QueryParams();
                    return;

                case "26":
                    txPowerRange = createPowerRange(12, 26, 1);
                    modemParams = new ModemParams();
                    modemParams.threshold = 176;
                    queryParams = new QueryParams();
                    return;
            }
        }

        // Without a power suffix group(2) is null, and this branch uses eight levels stepping by
        // 1.5 from 30, that is 3000 down to 1950.
        if (match.group(1).equalsIgnoreCase("qm")) {
            String value = match.group(2);
            if (value == null) {
                txPowerRange = createPowerRange(8, 30, 1.5f);
                modemParams = new ModemParams();
                modemParams.mixerGain = ModemParams.MixerGain._12DB;
                modemParams.threshold = 640;
                queryParams = new QueryParams();
                return;
            }
            if ("30".equals(value)) {
                txPowerRange = createPowerRange(20, 30, 1);
                modemParams = new ModemParams();
                modemParams.mixerGain = ModemParams.MixerGain._12DB;
                modemParams.threshold = 288;
                queryParams = new QueryParams();
                queryParams.setQ(5);
                return;
            }
        }

        // Reached by a QM power other than 30 and by an M power other than 20 or 26, such as "M100
        // 30dBm".
        throw new UnsupportedOperationException("Device is not supported");
    }

    @Override
    public String toString() {
        // Joins the power levels with "; " between them and none after the last, so three levels
        // would give "a; b; c".
        Supplier<String> power = () -> {
            StringBuilder sb = new StringBuilder(512);
            int last = txPowerRange.length - 1;
            for (int i = 0; i < last; ++i) {
                sb.append(txPowerRange[i]).append("; ");
            }
            if (last != 0) {
                sb.append(txPowerRange[last]);
            }
            return sb.toString();
        };
        return String.format("hwVersion: %s\nmodemParams: %s\nqueryParams: %s\ntxPowerRange: [%s]",
                hwVersion, modemParams, queryParams, power.get());
    }
}
