/*
 * Holds the query settings as public mutable fields with defaults, plus enums that give each
 * setting its numeric code and display text. Each enum's valueOf resolves a decoded code through
 * its own lookup map and returns null for an unlisted code. Q is private so that setQ can hold it
 * to four bits.
 */
package com.nortarel;

import java.util.Map;

/**
 * Query parameters type.
 */
public final class QueryParams {

    /**
     * Codes 0 and 1 match the one-bit DR field.
     */
    public enum DR{
        _8(0, "8"),
        _64_3(1, "64/3");

        private final static Map<Integer, DR> _map = new EnumMap<>(DR.class, item -> (int) item.value);

        final byte value;
        final String name;

        DR(int code, String name) {
            value = (byte)code;
            this.name = name;
        }

        static DR valueOf(int value){
            return _map.get(value);
        }

        @Override
        public String toString(){
            return name;
        }
    }

    /**
     * Codes 0 to 3 fill the two-bit M field, and the labels read 1, 2, 4 and 8.
     */
    public enum M{
        M1(0, "1"),
        M2(1, "2"),
        M4(2, "4"),
        M8(3, "8");

        private final static Map<Integer, M> _map = new EnumMap<>(M.class, item -> (int) item.value);

        final byte value;
        final String name;

        M(int code, String name) {
            value = (byte)code;
            this.name = name;
        }

        static M valueOf(int value){
            return _map.get(value);
        }

        @Override
        public String toString(){
            return name;
        }
    }

    public enum TRext{
        NoPilotTone(0, "No pilot tone"),
        UsePilotTone(1, "Use pilot tone");

        private final static Map<Integer, TRext> _map = new EnumMap<>(TRext.class, item -> (int) item.value);

        final byte value;
        final String name;

        TRext(int code, String name) {
            value = (byte)code;
            this.name = name;
        }

        static TRext valueOf(int value){
            return _map.get(value);
        }

        @Override
        public String toString(){
            return name;
        }
    }

    /**
     * Code 1 is not listed, so a decoded Sel field of 1 resolves to null.
     */
    public enum Sel{
        ALL(0, "ALL"),
        NOT_SL(2, "~SL"),
        SL(3, "SL");

        private final static Map<Integer, Sel> _map = new EnumMap<>(Sel.class, item -> (int) item.value);

        final byte value;
        final String name;

        Sel(int code, String name) {
            value = (byte)code;
            this.name = name;
        }

        static Sel valueOf(int value){
            return _map.get(value);
        }

        @Override
        public String toString(){
            return name;
        }
    }

    /**
     * Each code is the ordinal, so reordering the constants changes what is sent; name is the
     * constant's own name, such as S1.
     */
    public enum Session{
        S0, S1, S2, S3;

        private final static Map<Integer, Session> _map = new EnumMap<>(Session.class, item -> (int) item.value);

        final byte value;
        final String name;

        Session() {
            value = (byte)ordinal();
            name = toString();
        }

        static Session valueOf(int value){
            return _map.get(value);
        }
    }

    /**
     * Uses the same ordinal coding as Session: A is 0 and B is 1.
     */
    public enum Target{
        A, B;

        private final static Map<Integer, Target> _map = new EnumMap<>(Target.class, item -> (int) item.value);

        final byte value;
        final String name;

        Target() {
            value = (byte)ordinal();
            name = toString();
        }

        static Target valueOf(int value){
            return _map.get(value);
        }
    }

    /**
     * Defaults: DR code 0, M code 0, pilot tone on, Sel ALL, session S0, target A and Q 4.
     */
    public DR dr = DR._8;
    public M m = M.M1;
    public TRext tRext = TRext.UsePilotTone;
    public Sel sel = Sel.ALL;
    public Session session = Session.S0;
    public Target target = Target.A;
    /**
     * Always 0-15 once set through setQ; the default is 4.
     */
    private byte _qParam = 0x04;

    public int getQ(){
        return _qParam;
    }

    public void setQ(int value){
        // Keeps the low four bits, so setQ(20) stores 4 and setQ(-1) stores 15.
        _qParam = (byte)(value & 0xF);
    }

    @Override
    public String toString(){
        // Session and Target print their constant names; the other enums print their labels.
        return String.format(
                "DR: %s; M: %s; TRext: %s; Sel: %s; Session: %s; Target: %s; Q: %d",
                dr, m, tRext, sel, session, target, _qParam);
    }
}
