/*
 * Drives MainActivity under Robolectric as the launcher starts it, with Host supplying the USB bus
 * and the process reset. Most checks wait for the text of the main screen's message control. The
 * tests cover reader setup with stored settings, an unsupported reader's error box, a scan without
 * a tag, cancelling while the reader is busy, unplugging and plugging in again with and without
 * permission, the ordering of AnimationChain, and the exit button. Each test starts with
 * Host.newProcess, which clears the static preferences and the APIClient fields.
 */
package com.obvira.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.WindowManager;

import com.braritra.BrariTraHelper;
import com.nortarel.NortaRel;
import com.nortarel.RFRegion;
import com.obvira.rfid.dialogs.MsgBox;
import com.obvira.rfid.dialogs.SettingsForm;
import com.utils.AnimationChain;
import com.velraria.RFIDDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.ReaderModule;

/** The app with and without the reader. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets an empty module.
     */
    private final ReaderModule module = new ReaderModule();

    @Before
    public void newProcess() {
        Host.newProcess();
    }

    /**
     * Ready means the message control shows device_loading_success, the text the app shows after
     * the reader has been set up.
     */
    static MainActivity startReady(ReaderModule module) throws Exception {
        Host.plugIn(module, true);
        MainActivity activity = Host.launch().get();
        Host.waitFor(() -> activity.getString(R.string.device_loading_success).equals(Host.message(activity)));
        return activity;
    }

    /**
     * The flag is set while the window ignores touches, as it does during a cancel.
     */
    static boolean notTouchable(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    @Test
    public void startWithoutReaderShowsNotDetectedAndScanIsOff() throws Exception {
        // No module is plugged in, so the app finds no reader.
        MainActivity activity = Host.launch().get();
        Host.waitFor(() -> Host.message(activity) != null);
        assertEquals(activity.getString(R.string.device_is_not_detected), Host.message(activity));
        assertFalse(activity.findViewById(R.id.rfidScanButton).isEnabled());
    }

    @Test
    public void startWithReaderInitialisesItAndAppliesTheStoredSettings() throws Exception {
        // The settings go into shared preferences as ints, as the settings form stores them,
        // before launch so that setup reads them.
        Host.store("Power", 20);
        Host.store("PwmWorkTime", 150);
        Host.store("PwmWaitTime", 50);
        Host.store("AttemptsCount", 4);
        MainActivity activity = startReady(module);
        assertTrue(activity.findViewById(R.id.rfidScanButton).isEnabled());
        assertEquals(20, RFIDDevice.getParam(RFIDDevice.Params.Power));
        assertEquals(150, RFIDDevice.getParam(RFIDDevice.Params.PwmWorkTime));
        assertEquals(50, RFIDDevice.getParam(RFIDDevice.Params.PwmWaitTime));
        assertEquals(4, RFIDDevice.getParam(RFIDDevice.Params.AttemptsCount));
        // Reads the private helper field to get the open reader and ask it for the radio settings
        // that setup applied.
        NortaRel reader = ((BrariTraHelper<?>) ReflectionHelpers.getField(activity, "helper")).getDevice();
        assertEquals(RFRegion.Europe, reader.getRegion().execute());
        assertEquals(944, reader.getModemParams().execute().threshold);
        assertEquals(6, reader.getQueryParams().execute().getQ());
        // No server URL is stored, so the settings open.
        assertEquals(SettingsForm.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsupportedReaderShowsTheErrorAndItsExitClosesTheApp() throws Exception {
        // DefaultParams has no entry for this version, so the reader's setup fails.
        module.setHardwareVersion("M100 30dBm");
        Host.plugIn(module, true);
        MainActivity activity = Host.launch().get();
        // The error is shown in a separate MsgBox activity, so the test waits until the app has
        // started one.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MsgBox.class.getName(), started.getComponent().getClassName());
        // Builds the box from a copy of the intent so the started intent stays unchanged for
        // receiveResult.
        MsgBox box = Robolectric.buildActivity(MsgBox.class, new Intent(started)).setup().get();
        assertEquals(activity.getString(R.string.rfid_init_error), Host.message(box.getWindow().getDecorView(), R.id.MsgBox_msgControl));
        box.findViewById(R.id.MsgBox_exitButton).performClick();
        assertTrue(box.isFinishing());
        // Hands the box's result back to the main activity, which must then finish.
        shadowOf(activity).receiveResult(started, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        Host.waitFor(activity::isFinishing);
    }

    @Test
    public void scanWithNoTagReportsAFailedReading() throws Exception {
        MainActivity activity = startReady(module);
        activity.findViewById(R.id.rfidScanButton).performClick();
        Host.waitFor(() -> activity.getString(R.string.reading_attempt_failed).equals(Host.message(activity)));
    }

    @Test
    public void cancelWhileReadingShowsTheIdleMessage() throws Exception {
        MainActivity activity = startReady(module);
        // Keeps the setup progress dialog so the scan's own dialog can be told apart from it.
        Dialog initProgress = ShadowDialog.getLatestDialog();
        // The reader stays busy with an earlier command until the user has cancelled.
        synchronized (ReflectionHelpers.getStaticField(NortaRel.class, "commandLock")) {
            activity.findViewById(R.id.rfidScanButton).performClick();
            // Waits for a new dialog that is showing, which is the scan's progress dialog.
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != initProgress && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().cancel();
            // While the cancel waits for the busy reader, the window blocks touches and shows the
            // cancelling message.
            Host.waitFor(() -> notTouchable(activity));
            assertEquals(activity.getString(R.string.rfid_canceling), Host.message(activity));
        }
        // Once the lock is released the cancel can finish, so touches come back and the ready
        // message returns.
        Host.waitFor(() -> !notTouchable(activity));
        assertEquals(activity.getString(R.string.device_loading_success), Host.message(activity));
    }

    @Test
    public void unplugClosesTheReaderAndPluggingInReopensIt() throws Exception {
        ActivityController<MainActivity> controller;
        UsbDevice device = Host.plugIn(module, true);
        controller = Host.launch();
        MainActivity activity = controller.get();
        String ready = activity.getString(R.string.device_loading_success);
        Host.waitFor(() -> ready.equals(Host.message(activity)));

        Host.unplug(device);
        // The detach broadcast closes the reader, and the scan button is disabled.
        Host.waitFor(() -> activity.getString(R.string.device_is_not_detected).equals(Host.message(activity)));
        assertFalse(activity.findViewById(R.id.rfidScanButton).isEnabled());

        device = Host.plugIn(module, true);
        // The attach intent reaches the running activity through newIntent, as it would for an
        // activity that is already open.
        controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        Host.waitFor(() -> ready.equals(Host.message(activity)));
        assertTrue(activity.findViewById(R.id.rfidScanButton).isEnabled());

        Host.unplug(device);
        Host.waitFor(() -> !activity.findViewById(R.id.rfidScanButton).isEnabled());
        // Plugged in without permission, the app has to ask, so it registers a receiver for its
        // permission action.
        device = Host.plugIn(module, false);
        controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        Intent answer = new Intent(MainActivity.class.getName() + ".USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        Host.waitFor(() -> !shadowOf(Host.app()).getReceiversForIntent(answer).isEmpty());
        // The permission's answer is addressed to this app alone.
        Intent own = new Intent(answer.getAction()).setPackage(Host.app().getPackageName());
        // FLAG_NO_CREATE returns only a PendingIntent that already exists, so a non-null result
        // shows the app created one for this package-bound intent.
        assertNotNull(PendingIntent.getBroadcast(Host.app(), 0, own, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        // Sending the granted answer lets the app open the reader.
        Host.app().sendBroadcast(answer);
        Host.waitFor(() -> ready.equals(Host.message(activity)));
        assertTrue(activity.findViewById(R.id.rfidScanButton).isEnabled());
    }

    @Test
    public void aShowDuringAHideFromIdleRunsItsChainOnce() {
        List<String> calls = new ArrayList<>();
        List<Runnable> ends = new ArrayList<>();
        // The animator records each call and keeps its end callback, so the test decides when each
        // animation finishes.
        AnimationChain.Animator animator = new AnimationChain.Animator() {
            public void inputAction(View view, Runnable onEnd) {
                calls.add("in " + view.getTag());
                ends.add(onEnd);
            }

            public void outputAction(View view, Runnable onEnd) {
                calls.add("out " + view.getTag());
                ends.add(onEnd);
            }
        };
        View[] views = new View[3];
        for (int i = 0; i < 3; i++) (views[i] = new View(Host.app())).setTag("abc".charAt(i));
        AnimationChain chain = new AnimationChain();
        chain.show(views[0], animator);
        // Ending in a completes the show. hide(null) then starts out a, and show(b) comes while
        // that hide is still running.
        ends.remove(0).run();
        chain.hide(null);
        chain.show(views[1], animator);
        // Ending out a starts in b. show(c) then comes while in b runs, and the loop ends in b,
        // out b and in c in turn, so each view's step runs once.
        ends.remove(0).run();
        chain.show(views[2], animator);
        while (!ends.isEmpty()) ends.remove(0).run();
        assertEquals(List.of("in a", "out a", "in b", "out b", "in c"), calls);
    }

    @Test
    public void exitButtonFinishesTheApp() throws Exception {
        // With no reader plugged in, the exit button still finishes the activity.
        MainActivity activity = Host.launch().get();
        activity.findViewById(R.id.exitButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
