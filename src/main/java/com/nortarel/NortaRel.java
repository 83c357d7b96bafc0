/*
 * Wraps the one USB serial link to the reader and builds the command objects that talk over it.
 * `open` probes the device, closes any earlier instance, opens and configures the port, then runs
 * `CancellationOfInventory` before handing the instance back. The package-level static `read`,
 * `write`, `getReadBufferSize` and `purgeWriteBuffer` always go through the current instance under
 * `_instance_lock`, and they fail with `DeviceException` once it is closed. `setOnClose` registers
 * a one-shot action that `close` runs while the port can still be written to.
 */
package com.nortarel;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.MonotonicClock;
import com.nortarel.exceptions.DeviceException;

import java.io.IOException;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class NortaRel implements AutoCloseable {

    // Line settings applied by the constructor: 115200 baud, 8 data bits, no parity and 1 stop
    // bit.
    public static final class PortSettings {
        public static final int baudRate = 115200;
        public static final int dataBits = 8;
        public static final int parity = UsbSerialPort.PARITY_NONE;
        public static final int stopBits = UsbSerialPort.STOPBITS_1;

        private PortSettings() { }
    }

    // Gives command code the serial library's monotonic millisecond clock for measuring elapsed
    // time.
    public static final class Clock {
        private Clock() { }

        public static long millis() {
            return MonotonicClock.millis();
        }
    }

    // Used when no timeout is given.
    public static final int DEFAULT_EXECUTE_TIMEOUT = 250;

    // Таймаут чтения порта, мс
    static final int READ_TIMEOUT = 10;
    // Monitor held while a command runs, as `StopMultiplyInventoryCommand.execute` does, so that
    // the frames of one command's exchange are not interleaved with another's.
    static final Object commandLock = new Object();

    // Guards `_instance`, `_onClose` and every access to the port.
    private static final Object _instance_lock = new Object();

    // Set by `setOnClose`, run at most once by `close` just before the port is closed, then
    // cleared.
    private static Runnable _onClose;

    // The device in use, which the static I/O methods resolve through `instance()`; it is null
    // before the first `open` and after `close`.
    private static NortaRel _instance;

    private final UsbSerialPort _port;

    // Always uses the first port of the driver, opening it and then purging, raising DTR and RTS
    // and setting the line parameters, in that order. Any failure in these steps surfaces as
    // `DeviceException`.
    private NortaRel(UsbSerialDriver driver, UsbManager usbManager) throws IOException {
        _port = driver.getPorts().get(0);
        try {
            _port.open(usbManager.openDevice(driver.getDevice()));
            // Drops bytes left in both directions, so leftovers from an earlier session are not
            // read as replies to new commands.
            _port.purgeHwBuffers(true, true);
            _port.setDTR(true);
            _port.setRTS(true);
            _port.setParameters(
                    PortSettings.baudRate,
                    PortSettings.dataBits,
                    PortSettings.stopBits,
                    PortSettings.parity);
        } catch (Exception ex) {
            // A port that opened is closed again, since no instance will hold it.
            try {
                _port.close();
            } catch (Exception ignored) {
            }
            throw new DeviceException("Error opening device", ex);
        }
    }

    private static UsbSerialDriver getDriver(UsbDevice device) {
        return UsbSerialProber.getDefaultProber().probeDevice(device);
    }

    // Holds the lock for the whole sequence, so no other thread can read or write between opening
    // the port and the end of `CancellationOfInventory.run()`. The previous instance is closed
    // first, which also runs its close callback. If the constructor then throws, `_instance` stays
    // null.
    public static NortaRel open(UsbManager manager, UsbDevice device) throws Exception {
        synchronized (_instance_lock) {
            if(_instance != null) {
                _instance.close();
            }
            _instance = new NortaRel(getDriver(device), manager);
            CancellationOfInventory.run();
            return _instance;
        }
    }

    // Waits at most `READ_TIMEOUT` (10 ms) for data and returns the number of bytes placed in
    // `dst`.
    static int read(byte[] dst) throws IOException {
        synchronized (_instance_lock) {
            return instance()._port.read(dst, READ_TIMEOUT);
        }
    }

    static void write(byte[] dst) throws IOException {
        synchronized (_instance_lock) {
            // A timeout of 0 makes the library wait until the whole buffer is written.
            instance()._port.write(dst, 0);
        }
    }

    // The read endpoint's maximum packet size, which callers can use to size their read buffers to
    // one USB packet.
    static int getReadBufferSize() throws IOException {
        synchronized (_instance_lock) {
            return instance()._port.getReadEndpoint().getMaxPacketSize();
        }
    }

    static void purgeWriteBuffer() throws IOException {
        synchronized (_instance_lock) {
            instance()._port.purgeHwBuffers(true, false);
        }
    }

    // Callers hold `_instance_lock`, so the null check and the return see the same instance.
    private static NortaRel instance() throws DeviceException {
        if (_instance == null) throw new DeviceException("Device is closed", null);
        return _instance;
    }

    // Called only from `close` under the lock. Clearing the field after running keeps a later
    // `close` from repeating the action.
    private static void performOnClose() {
        Runnable r = _onClose;

        if(r == null) return;
        r.run();
        _onClose = null;
    }

    // A new action replaces any earlier one; passing null removes it.
    static void setOnClose(Runnable onClose) {
        synchronized (_instance_lock) {
            _onClose = onClose;
        }
    }

    // Clears the shared instance even when the port is already closed, so later reads and writes
    // fail with DeviceException. An earlier instance, which open has closed already, leaves the
    // device opened after it alone.
    public void close() throws IOException {
        synchronized (_instance_lock) {
            if (_instance == this) {
                if (_port.isOpen()) {
                    // Runs before the port closes, so the callback can still send a frame, as the
                    // stop-inventory callback does.
                    performOnClose();
                    _port.close();
                }
                _instance = null;
            }
        }
    }

    // Each factory method below builds a new command object per call; the caller runs it with
    // `execute`.
    public ICommand<String> getDeviceInfo(DeviceInfoType info) {
        return new GetDeviceInfoCommand(info);
    }

    public ICommand<Integer> getChannel() { return new GetChannelCommand(); }

    public ICommand<Void> setChannel(int channel) {
        return new SetChannelCommand(channel);
    }

    public ICommand<ModemParams> getModemParams() {
        return new GetModemParamsCommand();
    }

    public ICommand<Void> setModemParams(ModemParams params) {
        return new SetModemParamsCommand(params);
    }

    public ICommand<QueryParams> getQueryParams() { return new GetQueryParametersCommand(); }

    public ICommand<Void> setQueryParams(QueryParams params) {
        return new SetQueryParametersCommand(params);
    }

    public ICommand<RFRegion> getRegion() {
        return new GetRegionCommand();
    }

    public ICommand<Void> setRegion(RFRegion region) {
        return new SetRegionCommand(region);
    }

    public ICommand<TXPower> getTXPower() {
        return new GetTXPowerCommand();
    }

    public ICommand<Void> setTXPower(TXPower power) {
        return new SetTXPowerCommand(power);
    }

    public ICommand<Void> insertFHSSChannel(int[] channels) {
        return new InsertFHSSChannelCommand(channels);
    }

    public ICommand<Void> setFHSSChannelState(SwitchState state) {
        return new SetFHSSChannelStateCommand(state);
    }

    public ICommand<Boolean> loadConfig() {
        return new LoadConfigCommand();
    }

    // The result of this command is itself a command that yields `MultiInventoryResult`, the type
    // `StopMultiplyInventoryCommand` implements.
    public ICommand<ICommand<MultiInventoryResult>> multiplyInventory(CommandConsumer<InventoryResult> callback) {
        return new MultiplyInventoryCommand(callback);
    }

    public ICommand<Boolean> processConfig(ConfigAction action) {
        return new ProcessConfigCommand(action);
    }

    public ICommand<Void> setCW(SwitchState state) {
        return new SetCWCommand(state);
    }

    public ICommand<Void> setReaderMode(ReaderMode mode) {
        return new SetReaderModeCommand(mode);
    }

    public ICommand<InventoryResult> singleInventory() {
        return new SingleInventoryCommand();
    }

    // Reads the hardware version with the caller's timeout, then picks the matching defaults
    // through `DefaultParams.get`.
    public ICommand<DefaultParams> getDefaultParams() {
        return new ICommand<DefaultParams>() {
            public DefaultParams execute(int timeout) throws Exception {
                String hardwareVersion = getDeviceInfo(DeviceInfoType.HardwareVersion).execute(timeout);
                return DefaultParams.get(hardwareVersion);
            }

            public DefaultParams execute() throws Exception {
                return execute(DEFAULT_EXECUTE_TIMEOUT);
            }
        };
    }
}
