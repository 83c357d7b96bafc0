/*
 * Checks the settings round trip: the form opened from the main screen's mode button shows the
 * stored values, an invalid server URL keeps Apply and Back from closing it, Home closes it with
 * RESULT_CANCELED, and Apply returns the edits, which the main activity should store and hand to
 * APIClient. Robolectric neither launches a started activity nor delivers its result, so the test
 * builds the form from the captured intent and feeds the result back itself.
 */
package com.obvira.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.http.APIClient;
import com.melmenix.SliderControl;
import com.obvira.rfid.dialogs.SettingsForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The settings form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFormTest {
    @Before
    public void newProcess() {
        Host.newProcess();
    }

    /**
     * The intent of the last open(); receiveResult uses it to match the result to its request, so
     * a second open() replaces it.
     */
    private Intent started;

    private SettingsForm open(MainActivity main) {
        main.findViewById(R.id.rfidModeButton).performClick();
        started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsForm.class, new Intent(started)).setup().get();
    }

    private static Slider slider(Activity form, int id) {
        // Each SliderControl holds an inner Slider, so the outer id picks the control first.
        return form.findViewById(id).findViewById(R.id.SliderControl_slider);
    }

    @Test
    public void settingsShowTheStoredValuesAndApplyStoresThem() throws Exception {
        Host.store("Power", 24);
        Host.store("PwmWorkTime", 200);
        Host.store("PwmWaitTime", 100);
        Host.store("AttemptsCount", 5);
        Host.store("ApiUrl", "http://127.0.0.1:8080/");
        Host.store("ApiKey", "old-key");
        MainActivity main = Host.launch().get();

        SettingsForm form = open(main);
        assertEquals(24, slider(form, R.id.SettingsForm_slider_dBm).getValue(), 0);
        assertEquals(200, slider(form, R.id.SettingsForm_slider_PwmWorkTime).getValue(), 0);
        assertEquals(100, slider(form, R.id.SettingsForm_slider_PwmWaitTime).getValue(), 0);
        assertEquals(5, slider(form, R.id.SettingsForm_slider_AttemptsCount).getValue(), 0);
        TextInputLayout url = form.findViewById(R.id.SettingsForm_editServerUrlLayout);
        assertEquals("http://127.0.0.1:8080/", url.getEditText().getText().toString());
        assertEquals("old-key", ((TextView) form.findViewById(R.id.SettingsForm_APIKey)).getText().toString());
        assertEquals("0B:EF:04:C6:12:94", ((TextView) form.findViewById(R.id.SettingsForm_MAC)).getText().toString());

        // The default power's marker follows a new range: 22 in 15..29 sits at the middle.
        SliderControl dBm = ReflectionHelpers.getField(form, "slider_dBm");
        // Only the maximum changes, so the default's bias is (22 − 15) / (29 − 15) = 7 / 14 = 0.5.
        dBm.setMaxValue(29);
        View marker = form.findViewById(R.id.SettingsForm_slider_dBm).findViewById(R.id.SliderControl_sliderDefaultPoint);
        assertEquals(0.5f, ((ConstraintLayout.LayoutParams) marker.getLayoutParams()).horizontalBias, 0.001f);

        url.getEditText().setText("ftp://127.0.0.1/");
        // The error is checked right after setText with no looper idle, so the form sets it as the
        // text changes; while it stands, neither Apply nor Back may finish the form.
        assertEquals(form.getString(R.string.invalid_url_message), url.getError().toString());
        form.findViewById(R.id.SettingsForm_buttonApply).performClick();
        form.onBackPressed();
        assertFalse(form.isFinishing());

        url.getEditText().setText("http://127.0.0.1:9090/rfid/");
        // Home with a now valid URL still finishes as cancelled, so only Apply returns the edits.
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());

        form = open(main);
        // PwmWorkTime and PwmWaitTime stay untouched and the checks below expect 200 and 100, so
        // Apply returns unchanged values too.
        slider(form, R.id.SettingsForm_slider_dBm).setValue(18);
        slider(form, R.id.SettingsForm_slider_AttemptsCount).setValue(7);
        ((TextInputLayout) form.findViewById(R.id.SettingsForm_editServerUrlLayout)).getEditText().setText("http://127.0.0.1:9090/rfid/");
        ((TextView) form.findViewById(R.id.SettingsForm_APIKey)).setText("new-key");
        form.findViewById(R.id.SettingsForm_buttonApply).performClick();
        assertTrue(form.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Mode 0 is MODE_PRIVATE; the file read is the one named after the package.
        SharedPreferences stored = main.getSharedPreferences(main.getPackageName(), 0);
        assertEquals(18, stored.getInt("Power", 0));
        assertEquals(200, stored.getInt("PwmWorkTime", 0));
        assertEquals(100, stored.getInt("PwmWaitTime", 0));
        assertEquals(7, stored.getInt("AttemptsCount", 0));
        assertEquals("http://127.0.0.1:9090/rfid/", stored.getString("ApiUrl", null));
        assertEquals("new-key", stored.getString("ApiKey", null));
        // The static fields are read by reflection to show that the new URL and key also reach the
        // HTTP client, not only the stored settings.
        assertEquals("http://127.0.0.1:9090/rfid/", ReflectionHelpers.getStaticField(APIClient.class, "apiUrl"));
        assertEquals("new-key", ReflectionHelpers.getStaticField(APIClient.class, "apiKey"));
    }
}
