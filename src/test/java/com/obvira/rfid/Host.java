package com.obvira.rfid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.http.APIClient;
import com.utils.Fader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ClientInfoServer;
import standin.ReaderModule;

/**
 * The host's part, for the tests and the start: Android's process and USB bus, and waiting for
 * the app's threads. The vendor and product id are those of res/xml/device_filter.
 */
public final class Host {
    private static final int VENDOR_ID = 6790, PRODUCT_ID = 29987;
    private static final String ANDROID_ID = "5a3b9c1d2e4f6071";
    private static int deviceNumber;

    private Host() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process, as on a phone: no static state left from an earlier run, and an ANDROID_ID. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(MainActivity.class, "preferences", null);
        for (String field : new String[]{"client", "apiUrl", "apiKey"}) {
            ReflectionHelpers.setStaticField(APIClient.class, field, null);
        }
        Fader.reset();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /** Plugs the module in under a new USB device with the reader's ids. */
    public static UsbDevice plugIn(ReaderModule module, boolean permission) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + (++deviceNumber), VENDOR_ID, PRODUCT_ID,
                0xFF, 0, 0, "Stand-in", "UHF reader", "1.0", new UsbConfiguration[0], "1", false, false,
                false, false, false).build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        module.plugInto(device);
        shadowOf(app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /** MainActivity as the launcher starts it from the manifest's launcher entry. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Runs the main looper, and its clock, until the condition holds or 10 s have passed. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Unplugs the device, and the system tells the apps. */
    public static void unplug(UsbDevice device) {
        shadowOf(app().getSystemService(UsbManager.class)).removeUsbDevice(device);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The text of the main screen's message control on screen, or null. */
    public static String message(Activity activity) {
        for (int id : new int[]{R.id.screenMsg_1, R.id.screenMsg_2}) {
            String text = message(activity.getWindow().getDecorView(), id);
            if (text != null) return text;
        }
        return null;
    }

    /** The text of a message control under root, or null while it is not shown. */
    public static String message(View root, int id) {
        LinearLayout control = root.findViewById(id);
        return control.getVisibility() == View.VISIBLE ? ((TextView) control.getChildAt(2)).getText().toString() : null;
    }

    /** The client-info server stand-in over the data file in stubs/, on a free loopback port. */
    public static ClientInfoServer startServer(String apiKey) throws IOException {
        return new ClientInfoServer(0, Paths.get("stubs", "clients.json"), apiKey);
    }

    /** Stores what the settings form stores, as the user's earlier Apply did. */
    public static void store(String key, Object value) {
        SharedPreferences.Editor editor = app().getSharedPreferences(app().getPackageName(), 0).edit();
        (value instanceof Integer ? editor.putInt(key, (Integer) value) : editor.putString(key, (String) value)).commit();
    }
}
