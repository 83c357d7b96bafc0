package com.obvira.rfid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import standin.ClientInfoServer;
import standin.ReaderModule;

/** Scans that ask the client-info server, and a cancel while waiting for it. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * KEY is the key every server in this class starts with, and the key the app sends except in
     * the rejected-key test; ANNA and the unknown EPC are 24 hex digits, the 12 bytes that
     * ReaderModule.place parses.
     */
    static final String KEY = "key-7f3a", ANNA = "E28011700000020A1B2C3D01";
    private final ReaderModule module = new ReaderModule();

    @Before
    public void newProcess() {
        Host.newProcess();
    }

    /** Starts the app with the URL and key stored and the tag in the field, and presses Scan. */
    private MainActivity scan(String url, String key, String epc) throws Exception {
        Host.store("ApiUrl", url);
        Host.store("ApiKey", key);
        module.place(epc);
        MainActivity activity = MainActivityTest.startReady(module);
        // The latest dialog from before the click is kept so that the wait below passes only on a
        // different dialog that shows, which is the scan's own and not one left from starting.
        Dialog initProgress = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.rfidScanButton).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != initProgress && ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static MainActivity answered(MainActivity activity) {
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static String field(View root, int id) {
        EditText edit = ((TextInputLayout) root.findViewById(id)).getEditText();
        return edit.getText().toString();
    }

    @Test
    public void registeredTagShowsItsOwner() throws Exception {
        try (ClientInfoServer server = Host.startServer(KEY)) {
            MainActivity activity = answered(scan("http://127.0.0.1:" + server.getPort(), KEY, ANNA));
            View user = activity.findViewById(R.id.userView);
            assertEquals(View.VISIBLE, user.getVisibility());
            assertEquals(ANNA, Host.message(user, R.id.TidControl_msgControl));
            assertEquals("Anna Berg", field(user, R.id.UserDataControl_nameControl));
            assertEquals("B-1041", field(user, R.id.UserDataControl_badgeControl));
            assertEquals("Nordfjell Logistics", field(user, R.id.UserDataControl_companyControl));
            assertEquals("12", field(user, R.id.UserDataControl_lockerControl));
            assertEquals("Safety helmet", field(user, R.id.UserDataControl_itemNameControl));
        }
    }

    @Test
    public void unknownTagShowsItsTidAsNotRegistered() throws Exception {
        String unknown = "300833B2DDD9014000000042";
        try (ClientInfoServer server = Host.startServer(KEY)) {
            // The base URL ends in / here; the server gives its TID_NOT_FOUND answer only at
            // /GetClientInfo, so the expected not-registered message shows that this form reaches
            // the same path.
            MainActivity activity = answered(scan("http://127.0.0.1:" + server.getPort() + "/", KEY, unknown));
            View view = activity.findViewById(R.id.tidMsgControl);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(unknown, Host.message(view, R.id.TidControl_msgControl));
            assertEquals(activity.getString(R.string.tag_is_not_registered), Host.message(view, R.id.TidMsgControl_msgControl));
        }
    }

    @Test
    public void rejectedKeyShowsTheServersMessage() throws Exception {
        try (ClientInfoServer server = Host.startServer(KEY)) {
            // The server answers HTTP 200 with FAILURE | BAD_KEY | KEY_REJECTED as status and this
            // statusMsg, which the app should show as it came.
            MainActivity activity = answered(scan("http://127.0.0.1:" + server.getPort(), "stale-key", ANNA));
            assertEquals("The API key is rejected", Host.message(activity));
        }
    }

    @Test
    public void serverDownShowsTheConnectionError() throws Exception {
        int port;
        // Port 0 lets the system pick a free loopback port; closing it at once leaves no listener
        // there, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        MainActivity activity = answered(scan("http://127.0.0.1:" + port, KEY, ANNA));
        assertEquals("Connection is not possible, there is no network", Host.message(activity));
    }

    @Test
    public void nonSuccessAnswerShowsItsStatus() throws Exception {
        try (ClientInfoServer server = Host.startServer(KEY)) {
            // With /api in the base URL the request should miss /GetClientInfo, where the server
            // answers 404 with {} as body; "Not Found" is the reason phrase of 404, not text the
            // server writes.
            MainActivity activity = answered(scan("http://127.0.0.1:" + server.getPort() + "/api", KEY, ANNA));
            assertEquals("Not Found", Host.message(activity));
        }
    }

    @Test
    public void cancelWhileWaitingForTheServerShowsTheIdleMessage() throws Exception {
        // The socket accepts one connection on a background thread and never writes, so the
        // request hangs until the test closes it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AtomicReference<Socket> asked = new AtomicReference<>();
            new Thread(() -> {
                try {
                    asked.set(silent.accept());
                } catch (Exception ignored) {
                }
            }).start();
            MainActivity activity = scan("http://127.0.0.1:" + silent.getLocalPort(), KEY, ANNA);
            Host.waitFor(() -> asked.get() != null);
            ShadowDialog.getLatestDialog().cancel();
            Host.waitFor(() -> activity.getString(R.string.device_loading_success).equals(Host.message(activity)));
            // Closing the accepted connection makes the pending request fail late; the sleep and
            // the looper idle let that failure reach the main thread, and the checks show it
            // changes neither the message nor the user view.
            asked.get().close();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.device_loading_success), Host.message(activity));
            assertEquals(View.GONE, activity.findViewById(R.id.userView).getVisibility());
        }
    }
}
