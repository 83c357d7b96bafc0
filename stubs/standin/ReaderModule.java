/*
 * Stand-in of the YRM100 UHF RFID reader module, a device: not rebuilt, only what lets the
 * project's code run. It takes command frames (BB 00 cmd len params checksum 7E), checks their
 * checksum and answers as the module's command classes expect: response frames (BB 01 ...), tag
 * data as notice frames (BB 02 22 ...) and the error frame (BB 01 FF 00 01 code checksum 7E). It
 * keeps its settings, and holds the tags that whoever plays the user's hand places in its field.
 */
package standin;

import android.hardware.usb.UsbDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class ReaderModule {
    /** Error codes of the error frame. */
    private static final byte ERROR_INVENTORY = 0x15, ERROR_COMMAND = 0x17;
    /** Pause between the frames of a multiple inventory, as the module's rounds take. */
    private static final int ROUND_MS = 20;

    private static final Map<String, ReaderModule> plugged = new ConcurrentHashMap<>();

    private final List<byte[]> field = new CopyOnWriteArrayList<>();
    private final BlockingDeque<byte[]> output = new LinkedBlockingDeque<>();
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private String hardwareVersion = "M100 26dBm";
    private Settings settings = new Settings();
    private Settings saved;
    private Thread inventory;
    private volatile int splitAt, pauseMs;
    private volatile long heldUntil;

    /** What the module keeps, and what its non-volatile memory saves. */
    private static final class Settings implements Cloneable {
        int region = 0x01, channel, power = 2600, readerMode, fhssState, cw;
        byte[] modem = {0x02, 0x06, 0x01, (byte) 0xB0}, query = {0x10, 0x20}, fhssChannels = {};

        @Override
        public Settings clone() {
            try {
                return (Settings) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The module plugged in under the USB device, or null. */
    public static ReaderModule pluggedInto(UsbDevice device) {
        return plugged.get(device.getDeviceName());
    }

    public void plugInto(UsbDevice device) {
        plugged.put(device.getDeviceName(), this);
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /** Places a tag with a 12-byte EPC, given in hex, in the module's field. */
    public void place(String epc) {
        byte[] tag = new byte[17];
        tag[0] = (byte) 0xC8;
        ByteBuffer.wrap(tag, 1, 2).putShort((short) 0x3000);
        for (int i = 0; i < 12; i++) {
            tag[3 + i] = (byte) Integer.parseInt(epc.substring(i * 2, i * 2 + 2), 16);
        }
        ByteBuffer.wrap(tag, 15, 2).putShort(crc16(tag, 1, 14));
        field.add(tag);
    }

    public void takeAll() {
        field.clear();
    }

    /** The next frame comes in two reads, the rest after a pause, as a slow serial line gives it. */
    public void splitNextFrame(int firstBytes, int pauseMs) {
        this.pauseMs = pauseMs;
        splitAt = firstBytes;
    }

    /** Gen2 CRC-16 of PC and EPC: polynomial 0x1021, preset and complemented. */
    private static short crc16(byte[] data, int offset, int count) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + count; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) ~crc;
    }

    /** Gives one waiting frame, or its first part when it does not fit or is split. */
    public int read(byte[] dest, int timeout) {
        byte[] frame;
        try {
            if (System.currentTimeMillis() < heldUntil) {
                Thread.sleep(timeout);
                return 0;
            }
            frame = output.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        if (frame == null) return 0;
        int count = Math.min(frame.length, dest.length);
        if (splitAt > 0 && splitAt < count) {
            count = splitAt;
            splitAt = 0;
            heldUntil = System.currentTimeMillis() + pauseMs;
        }
        System.arraycopy(frame, 0, dest, 0, count);
        if (count < frame.length) output.addFirst(Arrays.copyOfRange(frame, count, frame.length));
        return count;
    }

    public void purge() {
        output.clear();
    }

    /** Takes bytes from the host, and answers each whole frame among them. */
    public synchronized void write(byte[] src) {
        input.write(src, 0, src.length);
        byte[] bytes = input.toByteArray();
        int start = 0;
        while (true) {
            while (start < bytes.length && bytes[start] != (byte) 0xBB) start++;
            if (bytes.length - start < 7) break;
            int length = ((bytes[start + 3] & 0xFF) << 8) | (bytes[start + 4] & 0xFF);
            int end = start + length + 6;
            if (end >= bytes.length) break;
            byte sum = 0;
            for (int i = start + 1; i < end - 1; i++) sum += bytes[i];
            if (bytes[start + 1] != 0x00 || bytes[end - 1] != sum || bytes[end] != 0x7E) {
                // Not a valid frame: the search goes on after its begin byte.
                start++;
                continue;
            }
            answer(bytes[start + 2], Arrays.copyOfRange(bytes, start + 5, end - 1));
            start = end + 1;
        }
        input.reset();
        input.write(bytes, start, bytes.length - start);
    }

    private void answer(byte cmd, byte[] params) {
        Settings s = settings;
        switch (cmd) {
            case 0x03: {
                String[] info = {hardwareVersion, "V2.3.5", "Stand-in reader module"};
                if (params.length != 1 || params[0] < 0 || params[0] > 2) {
                    error(ERROR_COMMAND);
                    return;
                }
                byte[] text = info[params[0]].getBytes(StandardCharsets.US_ASCII);
                byte[] data = new byte[text.length + 1];
                data[0] = params[0];
                System.arraycopy(text, 0, data, 1, text.length);
                respond(cmd, data);
                return;
            }
            case 0x07: s.region = params[0]; break;
            case 0x08: respond(cmd, new byte[]{(byte) s.region}); return;
            case 0x09:
                saved = params[0] == 1 ? s.clone() : null;
                break;
            case 0x0A:
                settings = saved != null ? saved.clone() : new Settings();
                break;
            case 0x0D: respond(cmd, s.query.clone()); return;
            case 0x0E: s.query = params.clone(); break;
            case (byte) 0xB0: s.cw = params[0]; break;
            case (byte) 0xB6: s.power = ((params[0] & 0xFF) << 8) | (params[1] & 0xFF); break;
            case (byte) 0xB7: respond(cmd, new byte[]{(byte) (s.power >> 8), (byte) s.power}); return;
            case (byte) 0xAA: respond(cmd, new byte[]{(byte) s.channel}); return;
            case (byte) 0xAB: s.channel = params[0]; break;
            case (byte) 0xF1: respond(cmd, s.modem.clone()); return;
            case (byte) 0xF0: s.modem = params.clone(); break;
            case (byte) 0xAD: s.fhssState = params[0]; break;
            case (byte) 0xF5: s.readerMode = params[0]; break;
            case (byte) 0xA9: s.fhssChannels = Arrays.copyOfRange(params, 1, params.length); break;
            case 0x22:
                if (field.isEmpty()) error(ERROR_INVENTORY);
                else notice(field.get(0));
                return;
            case 0x27: startInventory(((params[1] & 0xFF) << 8) | (params[2] & 0xFF)); return;
            case 0x28: stopInventory(); break;
            default: error(ERROR_COMMAND); return;
        }
        respond(cmd, new byte[]{0x00});
    }

    /** Rounds of inventory: each tag in the field as a notice, the error frame for an empty one. */
    private void startInventory(int rounds) {
        stopInventory();
        inventory = new Thread(() -> {
            try {
                for (int round = 0; round < rounds; round++) {
                    List<byte[]> tags = new ArrayList<>(field);
                    if (tags.isEmpty()) {
                        error(ERROR_INVENTORY);
                        Thread.sleep(ROUND_MS);
                    }
                    for (byte[] tag : tags) {
                        notice(tag);
                        Thread.sleep(ROUND_MS);
                    }
                }
            } catch (InterruptedException ignored) {
            }
        });
        inventory.setDaemon(true);
        inventory.start();
    }

    private void stopInventory() {
        Thread thread = inventory;
        if (thread == null) return;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        inventory = null;
    }

    private void notice(byte[] tag) {
        output.add(frame((byte) 0x02, (byte) 0x22, tag));
    }

    private void error(byte code) {
        output.add(frame((byte) 0x01, (byte) 0xFF, new byte[]{code}));
    }

    private void respond(byte cmd, byte[] data) {
        output.add(frame((byte) 0x01, cmd, data));
    }

    private static byte[] frame(byte type, byte cmd, byte[] data) {
        byte[] frame = new byte[data.length + 7];
        frame[0] = (byte) 0xBB;
        frame[1] = type;
        frame[2] = cmd;
        frame[3] = (byte) (data.length >> 8);
        frame[4] = (byte) data.length;
        System.arraycopy(data, 0, frame, 5, data.length);
        byte sum = 0;
        for (int i = 1; i < frame.length - 2; i++) sum += frame[i];
        frame[frame.length - 2] = sum;
        frame[frame.length - 1] = 0x7E;
        return frame;
    }
}
