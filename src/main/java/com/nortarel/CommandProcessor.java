package com.nortarel;

import com.nortarel.exceptions.DeviceOperationException;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Interprets the raw response data and passes
 * the data to the command object when it satisfies a command condition
 */
final class CommandProcessor {

    /**
     * Static: one lock and one receive buffer serve every command.
     */
    private static final ReentrantLock _lock = new ReentrantLock();
    private static final CircularBuffer _buffer = new CircularBuffer();
    static final ManualResetEvent event = new ManualResetEvent(false);

    private CommandProcessor() {
    }

    /**
     * Locks the processor (tries to acquire a lock)
     *
     * @throws DeviceOperationException Processor is already locked
     */
    static void lock() throws DeviceOperationException {
        if (!_lock.tryLock()) {
            throw new DeviceOperationException("Command processor is busy", null);
        }
    }

    /**
     * Unlocks the processor
     */
    static void unlock() {
        _lock.unlock();
    }

    /**
     * Executes a specified command
     *
     * @param command The object that executes a command
     * @throws Exception Command execution exception
     */
    static void execute(ICommandProcessor command) throws Exception {
        // Sends, then reads and scans frames until the command reports a result. The timeout
        // thrown by isReceived goes to setError through the catch.
        try {
            command.send();
            receiving:
            while (!command.isReceived()) {
                // Each outer pass starts from an empty buffer, so bytes left from the previous
                // pass are discarded. The bytes of a frame still arriving are waited for within a
                // pass.
                _buffer.reset();
                if (!_buffer.read()) {
                    continue;
                }

                for (int i = 0; i < _buffer.size(); ) {

                    while (i < _buffer.size() && _buffer.get(i) != Codes.FRAME_BEGIN_BYTE) {
                        ++i;
                    }
                    // i now points at the frame type byte.
                    ++i;
                    // Reads until index i exists. A read with no new bytes rechecks the timeout and
                    // keeps waiting, so a frame that arrives in parts is not lost.
                    while (i >= _buffer.size()) {
                        if (!_buffer.read() && command.isReceived()) {
                            continue receiving;
                        }
                    }
                    byte frameType = _buffer.get(i);

                    // i stays on this byte, so the search for the next begin byte starts here.
                    if (frameType != Codes.FRAME_TYPE_NOTICE && frameType != Codes.FRAME_TYPE_RESPONSE) {
                        continue;
                    }

                    // Needs type, command and both length bytes, i through i+3.
                    while (i + 3 >= _buffer.size()) {
                        if (!_buffer.read() && command.isReceived()) {
                            continue receiving;
                        }
                    }

                    // Retrieving data length, checking CRC sum
                    int length = Short.toUnsignedInt(
                            ByteBuffer.wrap(_buffer.peek(i + 2, 2)).getShort());
                    // The running sum covers bytes from the type on. A byte equal to the sum so
                    // far is a candidate checksum; it is accepted only if the end byte follows and
                    // the data size matches the length field.
                    int frameStart = i;
                    byte checkSum = 0;
                    while (i < _buffer.size()) {
                        byte value = _buffer.get(i);
                        if (checkSum == value) {
                            checkSum += value;
                            ++i;

                            // Verification of the end byte of the frame
                            while (i >= _buffer.size()) {
                                if (!_buffer.read() && command.isReceived()) {
                                    continue receiving;
                                }
                            }
                            value = _buffer.get(i);
                            if (value == Codes.FRAME_END_BYTE) {
                                // Data lies between the length and the checksum. With frameStart
                                // 1, length 2 and end byte at 8, the size is 8 - 1 - 5 = 2.
                                int dataSize = i - frameStart - 5;
                                if (dataSize == length) {
                                    byte[] data = _buffer.peek(frameStart + 4, dataSize);
                                    command.receive(FrameType.valueOf(_buffer.get(frameStart)),
                                            _buffer.get(frameStart + 1), data);
                                    // Commands that need several frames keep receiving.
                                    if (command.isReceived()) {
                                        return;
                                    }
                                    // Drops the processed frame and continues after it
                                    i = i - _buffer.reset(dataSize + 7) + 1;
                                    break;
                                }
                            }
                            // The byte after a false candidate is tested as a candidate in turn.
                            continue;
                        }
                        checkSum += value;
                        ++i;
                        // Waits for the rest of a frame whose checksum, by its length field, is
                        // still to come and fits in the buffer.
                        while (i >= _buffer.size() && i - frameStart - 4 <= length
                                && frameStart + length + 6 <= CircularBuffer.MAX_SIZE) {
                            if (!_buffer.read() && command.isReceived()) {
                                continue receiving;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Every exception, timeouts included, is handed to the command.
            command.setError(ex);
        }
    }
}
