/*
 * Runs the reader's main screen. The helper reports a device being attached or detached through
 * deviceOpened and deviceClosed, which start or stop device setup. A scan reads a tag through
 * RFIDDevice, sends its TID to APIClient and shows the outcome in controls that fade in and out
 * through Fader. Settings are kept in SharedPreferences. They go to the settings dialog as Intent
 * extras and come back through applySettings, which also passes the URL and key to APIClient.
 */
package com.obvira.rfid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.core.util.Supplier;

import com.base.BaseActivity;
import com.melmenix.MsgControl;
import com.velraria.RFIDDevice;
import com.velraria.adapter.RFIDWithUHFUART;
import com.selbenor.DialogLauncher;
import com.http.APIClient;
import com.http.HTTPRfidAPIClient;
import com.http.result.RFIDResult;
import com.obvira.rfid.controls.TidMsgControl;
import com.obvira.rfid.controls.UserDataControl;
import com.obvira.rfid.dialogs.AppProgress;
import com.obvira.rfid.dialogs.MsgBox;
import com.obvira.rfid.dialogs.SettingsForm;
import com.utils.AndroidMAC;
import com.utils.Fader;
import com.utils.Helpers;
import com.braritra.BrariTraHelper;

import java.util.Arrays;

public class MainActivity extends BaseActivity implements BrariTraHelper.BrariTra {

    private static final String TAG = "MainActivity";
    /**
     * Static, so the instance is cached across activity instances once getPreferences has created
     * it.
     */
    private static SharedPreferences preferences;
    private DialogLauncher launcher;
    private BrariTraHelper<MainActivity> helper;
    /**
     * Two message controls, used in turn by showMessageControl.
     */
    private MsgControl[] msgControls;
    private UserDataControl usrDataCtrl;
    private TidMsgControl tidMsgControl;
    private View rfidScanButton;

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Runs as the SettingsForm result handler registered in onCreate. Device values are only saved
     * here, and initDevice applies the saved values the next time it runs. URL and key are saved
     * and also passed to APIClient straight away, which drops its cached client if either one
     * changed.
     */
    private void applySettings(Intent intent) {
        SharedPreferences.Editor editor = getPreferences().edit();
        Supplier<Pair<RFIDDevice.Params, Integer>[]> getRFIDParams = () -> {
            Pair<RFIDDevice.Params, Integer>[] result = new Pair[RFIDDevice.Params.values().length];
            int index = 0;
            for (RFIDDevice.Params param : RFIDDevice.Params.values()) {
                result[index++] = new Pair<>(param, intent.getIntExtra(param.name(), param.getDefault()));
            }
            return result;
        };
        for (Pair<RFIDDevice.Params, Integer> pair : getRFIDParams.get()) {
            editor.putInt(pair.first.name(), pair.second);
        }
        {
            String param = intent.getStringExtra(APIClient.Params.ApiUrl.name());
            editor.putString(APIClient.Params.ApiUrl.name(), param);
            APIClient.setParam(APIClient.Params.ApiUrl, param);
        }
        {
            String param = intent.getStringExtra(APIClient.Params.ApiKey.name());
            editor.putString(APIClient.Params.ApiKey.name(), param);
            APIClient.setParam(APIClient.Params.ApiKey, param);
        }
        editor.apply();
    }

    /**
     * Returns one pair per RFIDDevice.Params in enum order. A value that was never saved falls
     * back to that parameter's default.
     */
    private Pair<RFIDDevice.Params, Integer>[] getRFIDSettings() {
        SharedPreferences preferences = getPreferences();
        Pair<RFIDDevice.Params, Integer>[] result = new Pair[RFIDDevice.Params.values().length];
        int index = 0;
        for (RFIDDevice.Params param : RFIDDevice.Params.values()) {
            result[index++] = new Pair<>(param, preferences.getInt(param.name(), param.getDefault()));
        }
        return result;
    }

    /**
     * Fills the extras SettingsForm receives. A URL or key that was never saved is sent as "".
     */
    private void initSettings(Intent intent) {
        for (Pair<RFIDDevice.Params, Integer> pair : getRFIDSettings()) {
            intent.putExtra(pair.first.name(), pair.second);
        }
        intent.putExtra(APIClient.Params.ApiUrl.name(), getPreferences().getString(APIClient.Params.ApiUrl.name(), ""));
        intent.putExtra(APIClient.Params.ApiKey.name(), getPreferences().getString(APIClient.Params.ApiKey.name(), ""));
    }

    /**
     * Picks the control that was not shown last. If the last view is index 0 it picks 1, and if it
     * is 1 it picks 0. When the last view is neither, indexOf returns -1, (-1 & 1) ^ 1 gives 0,
     * and control 0 is picked.
     */
    private void showMessageControl(Consumer<MsgControl> params) {
        // Alternates between the two message controls so the new one can fade in over the last one
        MsgControl control = msgControls[(Arrays.asList(msgControls).indexOf(Fader.getLast()) & 1) ^ 1];
        params.accept(control);
        View view = control.getView();
        // The reused control is set to GONE before Fader.show, so it is handed over hidden
        // whatever state it was left in.
        view.setVisibility(View.GONE);
        Fader.show(view);
    }


    private void hideLastControl(Runnable onEnd) {
        Fader.hideLast(onEnd);
    }

    /**
     * Hides the view that Fader.reset returns at once, with no fade. It does nothing when reset
     * returns null.
     */
    private void forceHideLastControl() {
        View view = Fader.reset();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the device, then applies the saved parameters asynchronously. onInit runs only after
     * that succeeds, and the errors list from setParamsAsync is not examined. If opening fails, a
     * MsgBox shows the error, and the MsgBox handler registered in onCreate then finishes the
     * activity.
     */
    private void initDevice(Runnable onInit) {
        final AppProgress progress = new AppProgress(this, true);
        forceHideLastControl();
        progress.setMessage(getString(R.string.device_init));
        progress.show();
        RFIDDevice.open(this, initResult -> {
            if (initResult.success) {
                progress.setMessage(getString(R.string.device_settings_applying));
                RFIDDevice.setParamsAsync(getRFIDSettings(), errors -> {
                    progress.cancel();
                    showMessageControl(control -> {
                        control.setImage(R.drawable.info);
                        control.setText(R.string.device_loading_success);
                    });
                    onInit.run();
                });
            } else {
                progress.cancel();
                launcher.launch(MsgBox.class, intent -> intent.putExtra(MsgBox.TEXT_FIELD, Helpers.getThrowableMsg(initResult.exception)));
            }
        });
    }

    private void onAfterDeviceInitialization() {
        final String param = getPreferences().getString(APIClient.Params.ApiUrl.name(), "");
        // On a first run the default "" fails isValidUrl, so the settings dialog opens. Its result
        // then reaches APIClient through applySettings.
        if (URLUtil.isValidUrl(param)) {
            APIClient.setParam(APIClient.Params.ApiUrl, param);
            APIClient.setParam(APIClient.Params.ApiKey, getPreferences().getString(APIClient.Params.ApiKey.name(), ""));
        } else launchSettings();
    }

    /**
     * Builds a one-off callback object whose initializer starts the scan. It fades out the last
     * control, reads a tag, and then either sends the TID to APIClient with itself as the callback
     * or shows a read failure or cancellation. The progress dialog's cancel action changes by
     * stage: while reading it cancels the device read, and while the request runs it cancels
     * APIClient.
     */
    private void processRFID() {
        new HTTPRfidAPIClient.ApiCallback() {
            final AppProgress readProgress = new AppProgress(MainActivity.this, false);
            // Kept so a TidNotFound answer can still show the TID that was read.
            String capturedTid;

            {
                readProgress.setMessage(R.string.rfid_read_progress);
                hideLastControl(this::readRFID);
            }

            // The listener is cleared before cancel, so closing the dialog from code does not run
            // the user-cancel action of the current stage.
            void hideProgress() {
                readProgress.setOnCancelListener(null);
                readProgress.cancel();
            }

            void readRFID() {
                Runnable cancellation = RFIDDevice.read(this::readRFIDComplete);
                readProgress.setOnCancelListener(di -> {
                    // Touches stay blocked until readRFIDComplete sees isCanceled and unblocks
                    // them.
                    setNotTouchable(true);
                    showMessageControl(control -> {
                        control.setImage(0);
                        control.setText(R.string.rfid_canceling);
                    });
                    cancellation.run();
                });
                readProgress.show();
            }

            void readRFIDComplete(RFIDDevice.ReadResult readResult) {
                if (readResult.success && !readResult.isCanceled) {
                    readProgress.setMessage(R.string.msg_processing);
                    readProgress.setOnCancelListener(di -> {
                        // Cancelled calls are dropped silently in ApiRequest.onFailure, so neither
                        // onResponse nor onFailure runs. The message shown here is the only
                        // feedback.
                        APIClient.cancel();
                        showMessageControl(control -> {
                            control.setImage(R.drawable.info);
                            control.setText(R.string.device_loading_success);
                        });
                    });
                    APIClient.rfidRead(capturedTid = readResult.tid, this);
                } else {
                    hideProgress();
                    if (readResult.isCanceled) {
                        showMessageControl(control -> {
                            control.setImage(R.drawable.info);
                            control.setText(R.string.device_loading_success);
                        });
                        setNotTouchable(false);
                    } else {
                        showMessageControl(control -> {
                            control.setImage(R.drawable.warning);
                            control.setText(R.string.reading_attempt_failed);
                        });
                    }
                }
            }

            @Override
            public void onResponse(RFIDResult result) {
                hideProgress();
                if (result.isSuccess()) {
                    usrDataCtrl.setTid(result.data.tid, R.drawable.rfid_tid);
                    usrDataCtrl.setName(result.data.name);
                    usrDataCtrl.setLocker(result.data.locker);
                    usrDataCtrl.setCompany(result.data.company);
                    usrDataCtrl.setBadge(result.data.badge);
                    usrDataCtrl.setItemName(result.data.itemName);
                    Fader.show(usrDataCtrl.getView());
                    return;
                }
                // For example, status 17 has bit 0 set and error code 2, so it lands in
                // TidNotFound.
                if (result.hasErrors()) switch (result.getStatusError()) {
                    case TidNotFound:
                        tidMsgControl.setTid(capturedTid, R.drawable.rfid_tid);
                        tidMsgControl.setMessage(R.drawable.warning, R.string.tag_is_not_registered);
                        Fader.show(tidMsgControl.getView());
                        break;
                    default:
                        showMessageControl(control -> {
                            control.setImage(R.drawable.error);
                            control.setText(result.statusMsg);
                        });
                        break;
                }
                else {
                    showMessageControl(control -> {
                        control.setImage(R.drawable.info);
                        control.setText(R.string.device_loading_success);
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                hideProgress();
                showMessageControl(control -> {
                    control.setImage(R.drawable.warning);
                    control.setText(HTTPRfidAPIClient.getExceptionString(error));
                });
            }
        };
    }

    private void launchSettings() {
        launcher.launch(SettingsForm.class, this::initSettings);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The supplier is called at once inside initialize, so the virtual MAC is read once here
        // and then used by every client APIClient builds.
        APIClient.initialize(() -> AndroidMAC.get(getContentResolver()));

        launcher = new DialogLauncher(this);
        // The dialog result handlers are registered here, before any launch: SettingsForm results
        // go to applySettings and MsgBox results finish the activity.
        launcher.register(SettingsForm.class, this::applySettings);
        launcher.register(MsgBox.class, intent -> finish());
        setContentView(R.layout.activity_main);
        msgControls = new MsgControl[2];
        msgControls[0] = new MsgControl(findViewById(R.id.screenMsg_1));
        msgControls[1] = new MsgControl(findViewById(R.id.screenMsg_2));
        usrDataCtrl = new UserDataControl(findViewById(R.id.userView));
        tidMsgControl = new TidMsgControl(findViewById(R.id.tidMsgControl));
        rfidScanButton = findViewById(R.id.rfidScanButton);
        findViewById(R.id.rfidModeButton).setOnClickListener(view -> launchSettings());
        findViewById(R.id.exitButton).setOnClickListener(view -> finishAffinity());
        rfidScanButton.setOnClickListener(view -> processRFID());
        helper = new BrariTraHelper<>(this);
    }

    @Override
    protected void onDestroy() {
        // The device and Fader are released before super.onDestroy, and System.exit then ends the
        // whole process.
        RFIDDevice.close();
        Fader.reset();
        super.onDestroy();
        System.exit(0);
    }

    private void deviceNotDetected() {
        forceHideLastControl();
        showMessageControl(control -> {
            control.setImage(R.drawable.warning);
            control.setText(R.string.device_is_not_detected);
        });
    }

    @Override
    public void deviceOpened() {
        // setNortaRel receives the helper's device before initDevice runs. The scan button is
        // enabled straight away, before the asynchronous setup has finished.
        RFIDWithUHFUART.setNortaRel(helper.getDevice());
        initDevice(this::onAfterDeviceInitialization);
        rfidScanButton.setEnabled(true);
    }

    @Override
    public void deviceClosed() {
        // Clears the device passed to setNortaRel and disables scanning before showing the
        // not-detected message.
        RFIDWithUHFUART.setNortaRel(null);
        rfidScanButton.setEnabled(false);
        deviceNotDetected();
    }

    @Override
    public int getFilterId() {
        return R.xml.device_filter;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        helper.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
        // After the helper resumes, a missing device shows the not-detected message. Otherwise the
        // helper's deviceOpened callback drives setup.
        if (helper.getDevice() == null) {
            deviceNotDetected();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.onStop();
    }
}
