package com.nortarel;

/**
 * Device info fields
 */
public enum DeviceInfoType {
    /**
     * The hardware version
     */
    HardwareVersion(Codes.MODULE_HARDWARE_VERSION_FIELD),

    /**
     * The software version
     */
    SoftwareVersion(Codes.MODULE_SOFTWARE_VERSION_FIELD),

    /**
     * The manufacturer information
     */
    Manufacturer(Codes.MODULE_MANUFACTURER_INFO_FIELD);

    /**
     * Field code sent for this entry: 0 for hardware, 1 for software, 2 for manufacturer.
     */
    final byte value;

    DeviceInfoType(byte value) {
        this.value = value;
    }
}
