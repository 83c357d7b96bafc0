/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no reachable registry
 * serves: only the members this project calls. Behind a probed device's port there is no USB
 * chip but the stand-in reader module plugged in under that device (standin.ReaderModule).
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import standin.ReaderModule;

public final class UsbSerialProber {
    private static final UsbSerialProber defaultProber = new UsbSerialProber();

    private UsbSerialProber() {}

    public static UsbSerialProber getDefaultProber() {
        return defaultProber;
    }

    /**
     * @return The driver of the module plugged in under the device, or null when there is none
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        ReaderModule module = ReaderModule.pluggedInto(device);
        if (module == null) return null;
        Port port = new Port(module);
        return new UsbSerialDriver() {
            @Override
            public UsbDevice getDevice() {
                return device;
            }

            @Override
            public List<UsbSerialPort> getPorts() {
                return Collections.singletonList(port);
            }
        };
    }

    private static final class Port implements UsbSerialPort {
        private final ReaderModule module;
        private final UsbEndpoint readEndpoint =
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        private volatile boolean open;

        Port(ReaderModule module) {
            this.module = module;
        }

        private void checkOpen() throws IOException {
            if (!open) throw new IOException("Connection closed");
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (open) throw new IOException("Already open");
            // The connection argument is ignored here; the library's port opens the device through
            // it.
            open = true;
        }

        @Override
        public void close() throws IOException {
            checkOpen();
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            checkOpen();
            return module.read(dest, timeout);
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            checkOpen();
            // The timeout is ignored and all bytes go to the module in one call, unlike the
            // library, whose write is bounded by it.
            module.write(src);
        }

        @Override
        public void purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException {
            checkOpen();
            if (purgeReadBuffers) module.purge();
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            checkOpen();
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            checkOpen();
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // All four values are ignored; the library sets them on the USB serial chip.
            checkOpen();
        }

        @Override
        public UsbEndpoint getReadEndpoint() {
            return readEndpoint;
        }
    }
}
