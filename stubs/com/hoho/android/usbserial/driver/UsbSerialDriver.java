/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no reachable registry
 * serves: only the members this project calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
