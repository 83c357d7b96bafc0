/*
 * Shares the bit layout of the two-byte query parameter word between the get and set commands.
 * FromData unpacks a big-endian word into QueryParams fields, and ToData packs them back. Each
 * field is a shift and a width within the word, applied by getParam and setParam.
 */
package com.nortarel;

import androidx.arch.core.util.Function;

import java.nio.ByteBuffer;

/**
 * Short-time commands to get and set query parameters type.
 * @param <TResult> Use resultFromBytes function to map result bytes to this type.
 */
abstract class QueryParametersCommand<TResult> extends Command<TResult> {

    /**
     * Layout from the high bit down: DR bit 15, M bits 14-13, TRext bit 12, Sel bits 11-10,
     * Session bits 9-8, Target bit 7, Q bits 6-3; bits 2-0 stay zero.
     */
    private static final int Q_FIELD_BITSHIFT = 3;
    private static final int Q_FIELD_BITSIZE = 4;

    private static final int SESSION_FIELD_BITSHIFT = 8;
    private static final int SESSION_FIELD_BITSIZE = 2;

    private static final int TARGET_FIELD_BITSHIFT = 7;
    private static final int TARGET_FIELD_BITSIZE = 1;

    private static final int M_FIELD_BITSHIFT = 13;
    private static final int M_FIELD_BITSIZE = 2;

    private static final int DR_FIELD_BITSHIFT = 15;
    private static final int DR_FIELD_BITSIZE = 1;

    private static final int TREXT_FIELD_BITSHIFT = 12;
    private static final int TREXT_FIELD_BITSIZE = 1;

    private static final int SEL_FIELD_BITSHIFT = 10;
    private static final int SEL_FIELD_BITSIZE = 2;

    protected static final int QUERY_PARAMS_FIELD_SIZE = 2;

    protected QueryParametersCommand(byte command, int dataLength) {
        super(command, dataLength);
    }

    /**
     * Shifts the field down and masks it to its width before converting; for word 0x1020 and TRext
     * (shift 12, width 1) this gives 1.
     */
    private static <T> T getParam(
            int source, int bitshift, int bitsize, Function<Integer, T> converter) {
        return converter.apply((source >> bitshift) & ((1 << bitsize) - 1));
    }

    /**
     * ORs the masked value in without clearing bits first, so dest must hold zero in that field; a
     * value wider than the field is cut, so Q 17 becomes 1.
     */
    private static int setParam(int dest, int value, int bitshift, int bitsize) {
        return (dest) | ((value & ((1 << bitsize) - 1)) << bitshift);
    }

    protected static QueryParams FromData(byte[] data) {
        // getShort sign-extends, so a word with bit 15 set is negative here; the masks in getParam
        // still pick out the right bits, giving DR 1.
        int rawParams = ByteBuffer.wrap(data).getShort();
        QueryParams params = new QueryParams();

        params.dr = getParam(
                rawParams, DR_FIELD_BITSHIFT, DR_FIELD_BITSIZE, QueryParams.DR::valueOf);
        params.m = getParam(
                rawParams, M_FIELD_BITSHIFT, M_FIELD_BITSIZE, QueryParams.M::valueOf);
        params.tRext = getParam(
                rawParams, TREXT_FIELD_BITSHIFT, TREXT_FIELD_BITSIZE, QueryParams.TRext::valueOf);
        params.sel = getParam(
                rawParams, SEL_FIELD_BITSHIFT, SEL_FIELD_BITSIZE, QueryParams.Sel::valueOf);
        params.session = getParam(
                rawParams, SESSION_FIELD_BITSHIFT, SESSION_FIELD_BITSIZE, QueryParams.Session::valueOf);
        params.target = getParam(
                rawParams, TARGET_FIELD_BITSHIFT, TARGET_FIELD_BITSIZE, QueryParams.Target::valueOf);
        // Q is taken as a plain number from 0 to 15 rather than through an enum.
        params.setQ(getParam(rawParams, Q_FIELD_BITSHIFT, Q_FIELD_BITSIZE, q -> q));

        return params;
    }

    /**
     * With the defaults (DR 0, M 0, TRext 1, Sel 0, Session 0, Target 0, Q 4) the word is 0x1000 |
     * 0x20 = 0x1020, sent as 0x10, 0x20. Every enum field must be non-null.
     */
    protected static byte[] ToData(QueryParams params) {
        int rawParams = 0;

        rawParams = setParam(rawParams, params.dr.value, DR_FIELD_BITSHIFT, DR_FIELD_BITSIZE);
        rawParams = setParam(rawParams, params.m.value, M_FIELD_BITSHIFT, M_FIELD_BITSIZE);
        rawParams = setParam(rawParams, params.tRext.value, TREXT_FIELD_BITSHIFT, TREXT_FIELD_BITSIZE);
        rawParams = setParam(rawParams, params.sel.value, SEL_FIELD_BITSHIFT, SEL_FIELD_BITSIZE);
        rawParams = setParam(rawParams, params.session.value, SESSION_FIELD_BITSHIFT, SESSION_FIELD_BITSIZE);
        rawParams = setParam(rawParams, params.target.value, TARGET_FIELD_BITSHIFT, TARGET_FIELD_BITSIZE);
        rawParams = setParam(rawParams, params.getQ(), Q_FIELD_BITSHIFT, Q_FIELD_BITSIZE);

        return ByteBuffer.wrap(new byte[QUERY_PARAMS_FIELD_SIZE])
                .putShort((short) rawParams)
                .array();
    }
}
