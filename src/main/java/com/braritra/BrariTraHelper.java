package com.braritra;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.core.util.Pair;

import com.nortarel.NortaRel;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Support for automatic opening and closing of YRM100 devices.
 */
public final class BrariTraHelper<T extends Activity & BrariTraHelper.BrariTra> {

    /**
     * Interface for host activity
     */
    public interface BrariTra {
        /**
         * ID of the XML resource containing the device filter
         *
         * @return resource ID, usually R.xml.device_filter
         */
        int getFilterId();

        /**
         * Called when the YRM100 device is opened, or if
         * it was already opened when the activity was restarted.
         * Takes action with an available device.
         */
        void deviceOpened();

        /**
         * Called when the YRM100 device is closed.
         * The device is no longer available.
         */
        void deviceClosed();
    }

    /**
     * Advances until START_DOCUMENT or END_DOCUMENT. Returns false if the document ends first.
     * next() runs before the first check, so the event the parser is on at entry is never tested.
     */
    private static boolean findStartDocument(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int eventType = -1;
        while (eventType != XmlResourceParser.START_DOCUMENT && eventType != XmlResourceParser.END_DOCUMENT) {
            eventType = parser.next();
        }
        return eventType == XmlResourceParser.START_DOCUMENT;
    }

    /**
     * Skips events until a START_TAG, the end of the document, or an event whose name matches tag.
     * If the parser stops on a START_TAG, also one it was already on, cb runs once for it and once
     * for each later event. This ends at an END_TAG, the end of the document, or an event named tag.
     */
    private static void readTag(XmlResourceParser parser, String tag, Runnable cb) throws XmlPullParserException, IOException {
        int eventType = -1;
        while (eventType != XmlResourceParser.START_TAG && eventType != XmlResourceParser.END_DOCUMENT && !tag.equalsIgnoreCase(parser.getName())) {
            eventType = parser.next();
        }
        if (parser.getEventType() == XmlResourceParser.START_TAG) {
            do {
                cb.run();
                eventType = parser.next();
            } while (eventType != XmlResourceParser.END_TAG && eventType != XmlResourceParser.END_DOCUMENT && !tag.equalsIgnoreCase(parser.getName()));
        }
    }

    private final T owner;
    private final String ACTION_USB_PERMISSION;
    private final BroadcastReceiver broadcastReceiver;
    /**
     * Null whenever no device is open; every open path sets it and closeDevice clears it.
     */
    private NortaRel device;
    /**
     * Holds the deviceOpened call from a successful open in the constructor until the first
     * onResume.
     */
    private Runnable delayedDeviceOpened;

    /**
     * Builds the set of vendor-id/product-id pairs from the owner's filter XML. A missing
     * attribute counts as 0. Any parse error returns an empty set, so no connected device matches.
     */
    private Set<Pair<Integer, Integer>> getDeviceFilter() {
        HashSet<Pair<Integer, Integer>> vidPids = new HashSet<>();
        try {
            XmlResourceParser parser = owner.getResources().getXml(owner.getFilterId());
            if (findStartDocument(parser)) {

                readTag(parser, "resources", () -> {
                    try {
                        readTag(parser, "usb-device", () -> vidPids.add(new Pair<>(
                                parser.getAttributeIntValue(null, "vendor-id", 0),
                                parser.getAttributeIntValue(null, "product-id", 0))));
                    } catch (Exception ex) {
                        // Runnable cannot throw checked exceptions, so they are wrapped here and
                        // end in the outer catch, which empties the set.
                        throw new RuntimeException(ex);
                    }
                });
            }
        } catch (Exception ex) {
            vidPids.clear();
        }
        return vidPids;
    }

    /**
     * A device carried in the intent extra wins. Otherwise this returns the first connected device
     * whose pair is in the filter, or null. The filter XML is only read when at least one device
     * is connected.
     */
    private UsbDevice getDevice(Intent intent, UsbManager usbManager) {
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (usbDevice != null) {
            return usbDevice;
        }

        Collection<UsbDevice> usbDevices = usbManager.getDeviceList().values();
        if (usbDevices.isEmpty()) {
            return null;
        }

        Set<Pair<Integer, Integer>> vidPids = getDeviceFilter();
        for (UsbDevice dev : usbDevices) {
            if (vidPids.contains(new Pair<>(dev.getVendorId(), dev.getProductId()))) {
                usbDevice = dev;
                break;
            }
        }

        return usbDevice;
    }

    private void registerReceiver() {
        // Only detach events are handled; attachment reaches the helper through intents.
        owner.registerReceiver(broadcastReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    private void unregisterReceiver() {
        owner.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Does nothing if no device is open, so deviceClosed fires only once per open device. Errors
     * from close are ignored so the state is still cleared.
     */
    private void closeDevice() {
        if (device == null) {
            return;
        }
        try {
            device.close();
        } catch (Exception ignored) {
        }
        device = null;
        owner.deviceClosed();
    }

    /**
     * Does nothing if a device is already open. With useCached set, it opens only if permission is
     * already granted and never shows the permission prompt. Without permission the open happens
     * later in the receiver, not in this call.
     */
    private void openDeviceWithPermissions(Intent intent, UsbManager usbManager, boolean useCached) {
        if (device != null) {
            return;
        }

        UsbDevice usbDevice = getDevice(intent, usbManager);
        if (usbDevice == null) {
            return;
        }

        if (!usbManager.hasPermission(usbDevice)) {
            if (useCached) {
                return;
            }
            // FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the
            // broadcast read below. The package keeps the intent to this app, so no other app can
            // fill it in and redirect it.
            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(owner, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(owner.getPackageName()),
                    PendingIntent.FLAG_MUTABLE));

            // The device is opened once the permission result arrives
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ACTION_USB_PERMISSION.equalsIgnoreCase(intent.getAction())) {
                        // One-shot: the receiver removes itself on the first result, whether
                        // granted or denied.
                        context.unregisterReceiver(this);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            synchronized (this) {
                                try {
                                    device = NortaRel.open(context.getSystemService(UsbManager.class),
                                            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                                    // On this path the receiver itself reports the open; callers
                                    // see device still null on return and do not report it again.
                                    owner.deviceOpened();
                                } catch (Exception ex) {
                                    // A failed open leaves no device and sends no callback.
                                    device = null;
                                }
                            }
                        }
                    }
                }
            };
            owner.registerReceiver(receiver, new IntentFilter(ACTION_USB_PERMISSION));

        } else {
            // Direct open when permission is already held; callers compare device before and after
            // to decide on deviceOpened.
            try {
                device = NortaRel.open(owner.getSystemService(UsbManager.class), usbDevice);
            } catch (Exception ex) {
                device = null;
            }
        }
    }

    public BrariTraHelper(T owner) {
        this.owner = owner;
        // Unique per activity class. For class a.b.Main the action is "a.b.Main.USB_PERMISSION".
        this.ACTION_USB_PERMISSION = String.format("%s.USB_PERMISSION", owner.getClass().getName());

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equalsIgnoreCase(intent.getAction())) {
                    closeDevice();
                }
            }
        };

        // May show the permission prompt, since useCached is false.
        openDeviceWithPermissions(owner.getIntent(), owner.getSystemService(UsbManager.class), false);

        if (device != null) {
            // The callback is not made during construction; onResume runs it once.
            delayedDeviceOpened = owner::deviceOpened;
        }
    }

    public void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // deviceOpened fires only when this call itself opened the device. A pending permission
        // request leaves device null, so it is reported later by the receiver.
        boolean alreadyOpened = device != null;
        openDeviceWithPermissions(intent, owner.getSystemService(UsbManager.class), false);
        if (!alreadyOpened && device != null) {
            owner.deviceOpened();
        }
    }

    public void onStop() {
        // Closing on stop means a later onResume must reopen the device.
        closeDevice();
    }

    public void onPause() {
        // Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver();
    }

    public void onResume() {
        if (delayedDeviceOpened != null) {
            // If the automatic initial opening of the device was successful,
            // call the event to initialize the interface
            delayedDeviceOpened.run();
            delayedDeviceOpened = null;

        } else {
            boolean alreadyOpened = device != null;
            // useCached is true, so resuming never prompts. It only reopens when permission was
            // granted earlier, such as after onStop closed the device.
            openDeviceWithPermissions(owner.getIntent(), owner.getSystemService(UsbManager.class), true);
            if (!alreadyOpened && device != null) {
                owner.deviceOpened();
            }
        }
        // Registered after the open attempt, on every resume, matching the unregister in onPause.
        registerReceiver();
    }

    /**
     * Returns an available instance of the YRM100 device
     * or null if the device is not available
     *
     * @return A YRM100 instance
     */
    public NortaRel getDevice() {
        return device;
    }
}
