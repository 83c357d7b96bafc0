package com.nortarel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Defines a command frame with the ability to add parameters
 * and the basic method for sending it to the device
 */
abstract class BaseCommand {

    /**
     * Frame layout: [0] begin, [1] type, [2] command, [3..4] parameter length, [5..] parameters,
     * [n-2] checksum, [n-1] end. That is 7 bytes around the parameters, so 2 parameters give a
     * 9-byte frame.
     */
    private final byte[] _buffer;

    /**
     * Defines a command with a space for input parameters
     *
     * @param cmd    The command byte
     * @param params Number of bytes to assign for parameters
     */
    protected BaseCommand(byte cmd, int params) {
        // A negative parameter count is treated as 0.
        _buffer = new byte[7 + Math.max(0, params)];
        _buffer[0] = Codes.FRAME_BEGIN_BYTE;
        _buffer[1] = Codes.FRAME_TYPE_CMD;
        _buffer[2] = cmd;
        // ByteBuffer writes big-endian, so 2 parameters give the bytes 0x00 0x02.
        ByteBuffer.wrap(_buffer, 3, 2).putShort((short) (_buffer.length - 7));
        _buffer[_buffer.length - 1] = Codes.FRAME_END_BYTE;
        // Computed now so a command without parameters is ready to send as built.
        calcCRC(_buffer);
    }

    /**
     * Defines a command based on an existing one.
     * The buffer size is left unchanged
     *
     * @param cmd The source command
     */
    protected BaseCommand(BaseCommand cmd) {
        // Shares the same array rather than copying it. Writes through either object change both
        // frames.
        _buffer = cmd._buffer;
    }

    /**
     * Wrapping 8-bit sum of type, command, length and parameters, leaving out the begin, checksum
     * and end bytes. For type 0x00, command 0x28 and length 0 the sum is 0x28.
     */
    private static void calcCRC(byte[] buffer) {
        byte check = 0;
        for (int i = 1, last = buffer.length - 2; i < last; ++i) {
            check += buffer[i];
        }
        buffer[buffer.length - 2] = check;
    }

    /**
     * Writes a range of command parameters to a buffer
     *
     * @param dest   The index of the parameter array
     * @param buffer The data source array
     * @param index  The buffer array index
     * @param count  The number of bytes to write
     *               (if zero - all available)
     * @return The number of bytes written
     */
    protected int writeData(int dest, byte[] buffer, int index, int count) {
        int params = _buffer.length - 7;

        dest = Utils.ensureRange(params, 0, Math.max(dest, 0));
        index = Utils.ensureRange(index, 0, buffer.length);
        // A given count is taken from index on, as far as the source and the parameters reach.
        count = Utils.ensureRange(buffer.length - index, 0, count <= 0 ? buffer.length : count);
        count = Math.min(count, params - dest);

        if (count != 0) {
            // Parameters begin at frame offset 5.
            System.arraycopy(buffer, index, _buffer, dest + 5, count);
            // Every write must refresh the checksum, or the frame sent would carry a stale one.
            calcCRC(_buffer);
        }
        return count;
    }

    /**
     * Writes a range of command parameters to a buffer
     *
     * @param dest   The index of the parameter array
     * @param buffer The data source array
     * @return The number of bytes written
     */
    protected int writeData(int dest, byte[] buffer) {
        // A count of 0 copies as much of the whole source array as fits.
        return writeData(dest, buffer, 0, 0);
    }

    /**
     * Sends a command to a device
     *
     * @throws IOException Сommand sending error
     */
    public void send() throws IOException {
        NortaRel.write(_buffer);
    }
}
