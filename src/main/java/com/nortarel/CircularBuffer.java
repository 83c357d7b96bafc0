package com.nortarel;

import com.hoho.android.usbserial.util.MonotonicClock;

import java.io.IOException;

/**
 * Provides a circular buffer structure for saving received data from a USB-COM-device
 * to search for frames
 */
final class CircularBuffer {
    /**
     * Maximum buffer size
     */
    static final int MAX_SIZE = 128;
    /**
     * Live data is the _size bytes starting at _index, wrapping past the array end.
     */
    private final byte[] _buffer;
    private int _size, _index;

    /**
     * Gets a byte value from the buffer
     *
     * @param index The index of the buffer array
     * @return The byte value
     */
    byte get(int index) {
        if (index < 0 || index >= _size) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Index is relative to the head, not the array.
        return _buffer[(_index + index) % _buffer.length];
    }

    /**
     * No capacity check here; the caller must keep count within the free space. With head 120,
     * size 6 and count 5, 2 bytes go to 126..127 and 3 to 0..2.
     */
    private void push(byte[] buffer, int count) {
        int index = (_index + _size) % _buffer.length;
        int avail = Math.min(_buffer.length - index, count);
        System.arraycopy(buffer, 0, _buffer, index, avail);
        if (avail != count) {
            System.arraycopy(buffer, avail, _buffer, 0, count - avail);
        }
        _size += count;
    }

    /**
     * Reads the device data received
     *
     * @return Whether the read data is present in the buffer
     * @throws Exception Input/Output stream exception
     */
    boolean read() throws Exception {

        // Polls the device for about 10 ms, appending every chunk. A chunk larger than the
        // remaining free space throws rather than overwriting unread bytes.
        int oldSize = _size, remSize = _buffer.length - _size;
        byte[] buffer = new byte[NortaRel.getReadBufferSize()];

        for (long end = MonotonicClock.millis() + 10; ; ) {
            int count = NortaRel.read(buffer);
            if (count > remSize) {
                throw new IOException("Circular buffer is broken");
            }
            if (count != 0) {
                push(buffer, count);
            }
            remSize -= count;
            if (MonotonicClock.millis() >= end) {
                break;
            }
        }
        // True only if at least one byte arrived during this call.
        return _size != oldSize;
    }

    /**
     * Deletes the specified number of elements from the head
     * of the circular buffer and returns that number
     *
     * @param count The number of elements to remove
     * @return Removed elements count
     */
    int reset(int count) {
        // A count of zero or less, or one above the size, drops everything. The return value is
        // the number actually dropped.
        count = count > 0 ? Math.min(_size, count) : _size;
        _index = (_index + count) % _buffer.length;
        _size -= count;
        return count;
    }

    /**
     * Resets the buffer pointer to its initial state
     */
    void reset() {
        _size = _index = 0;
    }

    /**
     * Returns a range of bytes from the given position
     *
     * @param index The buffer array index
     * @param count The number of bytes to get
     * @return The array of bytes
     */
    byte[] peek(int index, int count) {
        // Copies out without removing; a range that wraps is joined from the tail and start of the
        // array.
        if (index < 0 || index + count > _size) {
            throw new ArrayIndexOutOfBoundsException();
        }
        byte[] data = new byte[count];
        index = (_index + index) % _buffer.length;
        int avail = Math.min(_buffer.length - index, count);
        System.arraycopy(_buffer, index, data, 0, avail);
        if (avail != count) {
            System.arraycopy(_buffer, 0, data, avail, count - avail);
        }
        return data;
    }

    /**
     * Gets the number of bytes in the buffer
     *
     * @return The number of bytes in the buffer
     */
    int size() {
        return _size;
    }

    CircularBuffer() {
        _buffer = new byte[MAX_SIZE];
    }

}
