/*
 * Tests the public commands of NortaRel against a ReaderModule that Host plugs into Robolectric's
 * USB manager. A reader is opened on the shared module before each test and closed after it. Tests
 * that reopen the reader assign the new one to the field, so @After closes the last one. Each
 * reader method builds a command that execute runs, optionally with a timeout. The tests also
 * cover the frame search over split, noisy or misleading input, CircularBuffer, the DefaultParams
 * table keyed by hardware version, and the bit layout of QueryParams.
 */
package com.nortarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbManager;

import com.nortarel.exceptions.DeviceException;
import com.obvira.rfid.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ReaderModule;

/** The reader library's public calls against the stand-in module. */
@RunWith(RobolectricTestRunner.class)
public class NortaRelTest {
    static final String EPC = "E28011700000020A1B2C3D01";
    private final ReaderModule module = new ReaderModule();
    private NortaRel reader;

    /**
     * Each call plugs the module in under a new USB device with permission granted, so two readers
     * can be open on different devices.
     */
    static NortaRel open(ReaderModule module) throws Exception {
        return NortaRel.open(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class),
                Host.plugIn(module, true));
    }

    /** A command frame as an earlier host would have written it. */
    static byte[] frame(int cmd, int... params) {
        // Layout: 0xBB at 0, a type byte at 1 and a high length byte at 3 (both left at 0), the
        // command at 2, the parameter count at 4, the parameters from 5, then the checksum and
        // 0x7E. For example, frame(0x27, 0x22, 0xFF, 0xFF) is 10 bytes long with checksum
        // 0x27+3+0x22+0xFF+0xFF = 0x24A, which a byte keeps as 0x4A.
        byte[] frame = new byte[params.length + 7];
        frame[0] = (byte) 0xBB;
        frame[2] = (byte) cmd;
        frame[4] = (byte) params.length;
        byte sum = (byte) (cmd + params.length);
        // The assignment inside the sum stores each parameter byte and adds it to the checksum in
        // one step, with byte wraparound.
        for (int i = 0; i < params.length; i++) sum += frame[5 + i] = (byte) params[i];
        frame[params.length + 5] = sum;
        frame[params.length + 6] = 0x7E;
        return frame;
    }

    @Before
    public void openReader() throws Exception {
        reader = open(module);
    }

    @After
    public void closeReader() throws Exception {
        // Closes whichever reader the test left in the field.
        reader.close();
    }

    @Test
    public void openStopsTheModulesInventoryAndCloseEndsTheCommands() throws Exception {
        // Closes the @Before reader, so the raw frame below reaches the module while no reader has
        // it open.
        reader.close();
        module.place(EPC);
        // The command frame goes straight to the module, so open has to deal with a module already
        // busy with that command before the version query can succeed.
        module.write(frame(0x27, 0x22, 0xFF, 0xFF));
        reader = open(module);
        assertEquals("M100 26dBm", reader.getDeviceInfo(DeviceInfoType.HardwareVersion).execute());
        reader.close();
        // After close the module must send nothing more within 100 ms, so read returns 0 bytes.
        assertEquals("no notice after the stop", 0, module.read(new byte[64], 100));
        // Commands on a closed reader fail with DeviceException instead of reaching the module.
        assertThrows(DeviceException.class, () -> reader.getRegion().execute());

        ReaderModule other = new ReaderModule();
        other.setHardwareVersion("QM100");
        NortaRel first = open(module);
        reader = open(other);
        // Closing the first reader must leave the second one usable; its answer comes from its own
        // module's version.
        first.close();
        assertEquals("QM100", reader.getDeviceInfo(DeviceInfoType.HardwareVersion).execute());
    }

    @Test
    public void moduleInfoAndDefaultParams() throws Exception {
        assertEquals("V2.3.5", reader.getDeviceInfo(DeviceInfoType.SoftwareVersion).execute());
        assertEquals("Stand-in reader module", reader.getDeviceInfo(DeviceInfoType.Manufacturer).execute());
        // The defaults follow the hardware version, which here is the default M100 26dBm.
        DefaultParams params = reader.getDefaultParams().execute();
        assertEquals(12, params.txPowerRange.length);
        assertEquals(176, params.modemParams.threshold);

        module.setHardwareVersion("M100 30dBm");
        // Once the version changes to M100 30dBm, DefaultParams has no entry for it and throws.
        assertThrows(UnsupportedOperationException.class, () -> reader.getDefaultParams().execute());
    }

    @Test
    public void radioSettingsAreKept() throws Exception {
        reader.setRegion(RFRegion.USA).execute();
        assertEquals(RFRegion.USA, reader.getRegion().execute());
        reader.setChannel(7).execute();
        assertEquals(7, (int) reader.getChannel().execute());
        reader.setTXPower(TXPower.valueOf(2150)).execute();
        assertEquals(2150, reader.getTXPower().execute().value);

        ModemParams modem = new ModemParams();
        modem.mixerGain = ModemParams.MixerGain._12DB;
        modem.ifampGain = ModemParams.IFAMPGain._40DB;
        modem.threshold = 944;
        reader.setModemParams(modem).execute();
        // Both sides are compared by their toString text.
        assertEquals(modem.toString(), reader.getModemParams().execute().toString());

        QueryParams query = new QueryParams();
        query.session = QueryParams.Session.S2;
        query.setQ(7);
        reader.setQueryParams(query).execute();
        assertEquals(query.toString(), reader.getQueryParams().execute().toString());

        reader.setReaderMode(ReaderMode.Dense).execute();
        reader.insertFHSSChannel(new int[]{1, 5, 9}).execute();
        reader.setFHSSChannelState(SwitchState.ON).execute();
        reader.setCW(SwitchState.OFF).execute();

        // Channel 3 gives 920.125 + 3 × 0.25 = 920.875, while channel 40 is expected at 920.125 +
        // 19 × 0.25 = 924.875 rather than 930.125.
        assertEquals(920.875f, RFRegion.GetFrequency(RFRegion.China900, 3), 0);
        assertEquals(920.125f + 19 * 0.25f, RFRegion.GetFrequency(RFRegion.China900, 40), 0.0001f);
        float[] usa = RFRegion.GetFrequencyRange(RFRegion.USA);
        assertEquals(52, usa.length);
        // The USA table has 52 entries, and its last one is 927.75.
        assertEquals(927.75f, usa[51], 0);
    }

    @Test
    public void singleInventoryReadsTheTagInTheField() throws Exception {
        // An empty field gives null, not an empty result.
        assertNull(reader.singleInventory().execute());
        module.place(EPC);
        InventoryResult result = reader.singleInventory().execute();
        assertEquals(EPC, result.epc);
        assertEquals(0x3000, result.pc);
        // The cast is needed because rssi is a byte and 0xC8 is negative as a signed byte.
        assertEquals((byte) 0xC8, result.rssi);
        module.takeAll();
        assertNull(reader.singleInventory().execute());
    }

    @Test
    public void multipleInventoryRunsUntilStopped() throws Exception {
        module.place(EPC);
        List<InventoryResult> tags = new CopyOnWriteArrayList<>();
        // multiplyInventory hands each tag to the callback and returns the command that stops it.
        // The list is copy-on-write because the callback adds from another thread while the test
        // reads it.
        ICommand<MultiInventoryResult> stop = reader.multiplyInventory(tags::add).execute();
        Thread.sleep(200);
        MultiInventoryResult result = stop.execute();
        assertTrue(result.success());
        int count = tags.size();
        // 200 ms of running must give more than two reads of the one tag.
        assertTrue(count > 2);
        assertEquals(EPC, tags.get(0).epc);
        Thread.sleep(100);
        // The count stays the same 100 ms after the stop, so no callback runs after stop returns.
        assertEquals(count, tags.size());
        assertEquals("M100 26dBm", reader.getDeviceInfo(DeviceInfoType.HardwareVersion).execute());

        // No first reply in time: the worker ends and leaves the reader to the next command.
        assertThrows(TimeoutException.class, () -> reader.multiplyInventory(tags::add).execute(0));
        // Gives the worker time to end before the next command needs the reader.
        Thread.sleep(50);
        assertEquals("M100 26dBm", reader.getDeviceInfo(DeviceInfoType.HardwareVersion).execute());
    }

    @Test
    public void nonVolatileConfigReportsTheModulesAnswer() throws Exception {
        reader.setRegion(RFRegion.Korea).execute();
        assertTrue(reader.processConfig(ConfigAction.Save).execute());
        reader.setRegion(RFRegion.USA).execute();
        // Loading restores the saved Korea and overwrites the USA set after the save.
        assertTrue(reader.loadConfig().execute());
        assertEquals(RFRegion.Korea, reader.getRegion().execute());
        assertTrue(reader.processConfig(ConfigAction.Erase).execute());

        // The error frame echoes 0xFF.
        assertFalse(new ProcessConfigCommand(ConfigAction.Save).resultFromBytes(new byte[]{(byte) 0xFF}));
    }

    /**
     * A hardware version whose response frame holds, right before tail, a byte equal to the
     * running checksum of the bytes before it (type, command, length, info type and text).
     */
    static String textWithChecksumBefore(String tail) {
        // Pads the text with x characters until the running checksum is a printable byte from 0x21
        // to 0x7D other than '?', and that byte then goes into the text. The length counts the
        // info type byte, head, that byte and tail.
        for (int pad = 0; ; pad++) {
            String head = "M100 26dBm " + "x".repeat(pad);
            int length = 1 + head.length() + 1 + tail.length();
            // For an empty tail, pad 0 gives length 13 and a sum of 682, which is 0xAA as a byte.
            // That is negative, so it is rejected. Pad 1 gives length 14 and 803, which is 0x23,
            // so the result is M100 26dBm x#.
            byte sum = (byte) (0x01 + 0x03 + (length >> 8) + length);
            for (byte b : head.getBytes(StandardCharsets.US_ASCII)) sum += b;
            if (sum >= 0x21 && sum < 0x7E && sum != '?') return head + (char) sum + tail;
        }
    }

    @Test
    public void frameSearchSkipsNoticesFalseChecksumsAndJoinsSplitReads() throws Exception {
        // A frame cut in its header or in its data, the rest coming after more than one read.
        for (int cut : new int[]{3, 9}) {
            // Runs twice: once with the frame cut inside its header (byte 3) and once inside its
            // data (byte 9).
            module.splitNextFrame(cut, 40);
            assertEquals("M100 26dBm", reader.getDeviceInfo(DeviceInfoType.HardwareVersion).execute(1000));
        }

        // A version whose text holds a byte equal to the running checksum followed by an end byte,
        // and whose frame is longer than one read of 64 bytes.
        String version = textWithChecksumBefore("~" + "y".repeat(58));
        module.setHardwareVersion(version);
        module.place(EPC);
        // With a tag placed and this frame written straight to the module, other frames come in
        // beside the answer, and the search has to pass over them.
        module.write(frame(0x27, 0x22, 0x00, 0x03));
        assertEquals(version, reader.getDeviceInfo(DeviceInfoType.HardwareVersion).execute(1000));

        // A last text byte equal to the running checksum, right before the real checksum.
        version = textWithChecksumBefore("");
        module.setHardwareVersion(version);
        assertEquals(version, reader.getDeviceInfo(DeviceInfoType.HardwareVersion).execute(1000));
    }

    @Test
    public void circularBufferWrapsAround() throws Exception {
        CircularBuffer buffer = new CircularBuffer();
        // The checksum is the sum of the type, command, length and data bytes:
        // 0x01+0xB7+0x00+0x02+0x0A+0x28 = 0xEC.
        byte[] expected = {(byte) 0xBB, 0x01, (byte) 0xB7, 0x00, 0x02, 0x0A, 0x28, (byte) 0xEC, 0x7E};
        // Forty rounds of send, read and reset move the read position along, so the same 9 bytes
        // have to come out right after the buffer wraps.
        for (int i = 0; i < 40; i++) {
            new GetTXPowerCommand().send();
            assertTrue(buffer.read());
            assertEquals(9, buffer.size());
            assertArrayEquals(expected, buffer.peek(0, 9));
            assertEquals((byte) 0x7E, buffer.get(8));
            assertEquals(9, buffer.reset(20));
        }
    }

    @Test
    public void defaultParamsMapTheHardwareVersion() {
        DefaultParams m20 = DefaultParams.get("M100 20dBm");
        assertEquals("20.00; 18.75; 17.50; 16.25; 15.00; 13.75",
                String.join("; ", java.util.Arrays.stream(m20.txPowerRange).map(TXPower::toString).toArray(String[]::new)));
        assertEquals(ModemParams.MixerGain._9DB, m20.modemParams.mixerGain);
        // A lower-case version string is accepted too.
        DefaultParams qm = DefaultParams.get("qm100");
        assertEquals(8, qm.txPowerRange.length);
        assertEquals(1950, qm.txPowerRange[7].value);
        assertEquals(640, qm.modemParams.threshold);
        DefaultParams qm30 = DefaultParams.get("QM100 30dBm");
        assertEquals(20, qm30.txPowerRange.length);
        assertEquals(5, qm30.queryParams.getQ());
        // A known model with a power not in the table is unsupported, while an unknown model is an
        // invalid argument.
        assertThrows(UnsupportedOperationException.class, () -> DefaultParams.get("QM100 26dBm"));
        assertThrows(com.nortarel.exceptions.InvalidArgumentException.class, () -> DefaultParams.get("R2000"));
        assertThrows(com.nortarel.exceptions.ArgumentNullException.class, () -> DefaultParams.get(null));
    }

    @Test
    public void queryParamsBitLayout() {
        // The default QueryParams encode as the two bytes 0x10 and 0x20.
        assertArrayEquals(new byte[]{0x10, 0x20}, QueryParametersCommand.ToData(new QueryParams()));
        QueryParams params = new QueryParams();
        params.dr = QueryParams.DR._64_3;
        params.m = QueryParams.M.M4;
        params.tRext = QueryParams.TRext.NoPilotTone;
        params.sel = QueryParams.Sel.SL;
        params.session = QueryParams.Session.S2;
        params.target = QueryParams.Target.B;
        params.setQ(22);
        byte[] word = QueryParametersCommand.ToData(params);
        // Setting every field gives 0xCE and 0xB0, and FromData must read the same values back.
        assertArrayEquals(new byte[]{(byte) 0xCE, (byte) 0xB0}, word);
        assertEquals(params.toString(), QueryParametersCommand.FromData(word).toString());
    }
}
