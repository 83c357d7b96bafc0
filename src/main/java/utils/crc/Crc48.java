/*
 * Computes a 48-bit CRC as a six-byte register, least significant byte at index 0. The register is
 * seeded from INITIALIZER, each input byte is folded in and shifted out bit by bit against
 * GENERATOR, and the result is XORed with COMPLEMENT. The whole-array overload delegates to the
 * range overload.
 */
package utils.crc;

import java.util.Arrays;

public final class Crc48
{
    private static final byte[] INITIALIZER = { 0x33, (byte)0xA5, 0x57, (byte)0xDF, (byte)0xF1, (byte)0xEC };
    private static final byte[] GENERATOR = { 0x28, 0x35, 0x09, 0x71, (byte)0xDB, (byte)0xEA };
    private static final byte[] COMPLEMENT = { (byte)0xCC, 0x5A, 0x57, (byte)0xDF, 0x0E, 0x13 };
    private static final int CRCARRAYSIZE = 6;
    private static final byte CRCHIGHBIT = (byte) 0x80;

    private Crc48()
    {
    }

    public static byte[] calc(byte[] buffer, int offset, int count)
    {
        // Copies the seed so the shared constant is never modified; with count zero the result is
        // INITIALIZER XOR COMPLEMENT.
        byte[] result = Arrays.copyOf(INITIALIZER, INITIALIZER.length);

        int end = offset + count;
        for (int i = offset; i < end; i++)
        {
            boolean bitVal;

            result[0] ^= buffer[i];

            for (int j = 0; j < 8; j++)
            {
                // The bit about to leave the register decides whether GENERATOR is XORed in after
                // the shift.
                bitVal = (result[0] & 0x1) != 0;

                // shift the register right by one bit, carrying in the low bit of the next byte; the
                // mask keeps a set top bit from being shifted in again as a sign
                for (int k=0; k<5; k++)
                {
                    result[k] = (byte) ((result[k] & 0xFF) >>> 1);
                    if ((result[k+1] & 1) != 0)
                    {
                        result[k] ^= CRCHIGHBIT;
                    }
                }

                result[5] = (byte) ((result[5] & 0xFF) >>> 1);

                if (bitVal)
                {
                    for (int k=0; k<CRCARRAYSIZE; k++)
                        result[k] ^= GENERATOR[k];
                }
            }
        }

        for (int j=0; j<CRCARRAYSIZE; j++)
            result[j] ^= COMPLEMENT[j];

        return result;
    }

    public static byte[] calc(byte[] buffer)
    {
        // A null buffer throws NullPointerException here.
        return calc(buffer, 0, buffer.length);
    }
}
