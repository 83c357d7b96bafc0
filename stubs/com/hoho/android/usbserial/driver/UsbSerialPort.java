/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no reachable registry
 * serves: only the members this project calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.Closeable;
import java.io.IOException;

public interface UsbSerialPort extends Closeable {
    int PARITY_NONE = 0;
    int STOPBITS_1 = 1;

    void open(UsbDeviceConnection connection) throws IOException;

    boolean isOpen();

    /**
     * Waits up to timeout ms for data and returns the number of bytes read, 0 when none came.
     */
    int read(byte[] dest, int timeout) throws IOException;

    void write(byte[] src, int timeout) throws IOException;

    void purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException;

    void setDTR(boolean value) throws IOException;

    void setRTS(boolean value) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    UsbEndpoint getReadEndpoint();
}
