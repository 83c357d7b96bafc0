package com.obvira.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void newProcess() {
        Host.newProcess();
    }

    @Test
    public void startWithoutReaderShowsNotDetectedAndScanIsOff() throws Exception {
        MainActivity activity = Host.launch();
        Host.waitFor(() -> Host.message(activity) != null);
        assertEquals(activity.getString(R.string.device_is_not_detected), Host.message(activity));
        assertFalse(activity.findViewById(R.id.rfidScanButton).isEnabled());
    }
}
