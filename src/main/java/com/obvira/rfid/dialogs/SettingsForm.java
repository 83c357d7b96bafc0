/*
 * Settings dialog for the device's power, PWM work and wait times, attempt count, server URL and
 * API key. onCreate fills the sliders and text fields from the launching intent's extras, keyed by
 * the enum names. The nested EditServerUrl revalidates the URL on every edit and stores the result
 * as an error on its input layout. onApply writes the values back into that intent only while no
 * error is set. The up button cancels, and the back key is blocked while the URL is invalid.
 */
package com.obvira.rfid.dialogs;

import static com.velraria.RFIDDevice.Params.AttemptsCount;
import static com.velraria.RFIDDevice.Params.Power;
import static com.velraria.RFIDDevice.Params.PwmWaitTime;
import static com.velraria.RFIDDevice.Params.PwmWorkTime;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.melmenix.SliderControl;
import com.selbenor.MyCustomDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.http.APIClient;
import com.http.APIClient.Params;
import com.obvira.rfid.R;
import com.utils.Helpers;

import java.util.Objects;

public class SettingsForm extends MyCustomDialog {

    private static final String TAG = "SettingsForm";

    private SliderControl slider_dBm;
    private SliderControl slider_PwmWorkTime;
    private SliderControl slider_PwmWaitTime;
    private SliderControl slider_AttemptsCount;
    /**
     * Wraps the URL field; its validity lives in the layout's error state, not in a separate flag.
     */
    private EditServerUrl urlEdit;
    private TextView apiKeyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_form);

        findViewById(R.id.SettingsForm_buttonApply).setOnClickListener(w -> apply());

        // Created before setText is called below, so its text watcher is already attached and the
        // initial URL gets validated.
        urlEdit = new EditServerUrl(this);
        slider_dBm = new SliderControl(findViewById(R.id.SettingsForm_slider_dBm));
        slider_dBm.setCaption(R.string.slider_dBm_caption);
        slider_dBm.setHint(R.string.slider_XXX_hint, Power.getDefault());
        slider_dBm.setMinValue(Power.getMin());
        slider_dBm.setMaxValue(Power.getMax());
        // Power moves in whole steps; the listener shows the float value as an integer caption,
        // e.g. 20.0 becomes "20 dBm".
        slider_dBm.setStepSize(1.f);
        slider_dBm.setDefaultValue(Power.getDefault());
        slider_dBm.setOnChangeListener((s, v) -> s.setAdvCaption("%d dBm",(int) v));

        slider_PwmWorkTime = new SliderControl(findViewById(R.id.SettingsForm_slider_PwmWorkTime));
        slider_PwmWorkTime.setCaption(R.string.slider_PwmWorkTime_caption);
        slider_PwmWorkTime.setHint(R.string.slider_XXX_hint, PwmWorkTime.getDefault());
        slider_PwmWorkTime.setMinValue(PwmWorkTime.getMin());
        slider_PwmWorkTime.setMaxValue(PwmWorkTime.getMax());
        // Work time moves in 5 ms steps.
        slider_PwmWorkTime.setStepSize(5.f);
        slider_PwmWorkTime.setDefaultValue(PwmWorkTime.getDefault());
        slider_PwmWorkTime.setOnChangeListener((s, v) -> s.setAdvCaption("%d ms",(int) v));

        slider_PwmWaitTime = new SliderControl(findViewById(R.id.SettingsForm_slider_PwmWaitTime));
        slider_PwmWaitTime.setCaption(R.string.slider_PwmWaitTime_caption);
        slider_PwmWaitTime.setHint(R.string.slider_XXX_hint, PwmWaitTime.getDefault());
        slider_PwmWaitTime.setMinValue(PwmWaitTime.getMin());
        slider_PwmWaitTime.setMaxValue(PwmWaitTime.getMax());
        // Wait time also moves in 5 ms steps.
        slider_PwmWaitTime.setStepSize(5.f);
        slider_PwmWaitTime.setDefaultValue(PwmWaitTime.getDefault());
        slider_PwmWaitTime.setOnChangeListener((s, v) -> s.setAdvCaption("%d ms",(int) v));

        slider_AttemptsCount = new SliderControl(findViewById(R.id.SettingsForm_slider_AttemptsCount));
        slider_AttemptsCount.setCaption(R.string.slider_AttemptsCount_caption);
        slider_AttemptsCount.setHint(R.string.slider_XXX_hint, AttemptsCount.getDefault());
        slider_AttemptsCount.setMinValue(AttemptsCount.getMin());
        slider_AttemptsCount.setMaxValue(AttemptsCount.getMax());
        // The attempt count moves in whole steps and is captioned as "N times".
        slider_AttemptsCount.setStepSize(1.f);
        slider_AttemptsCount.setDefaultValue(AttemptsCount.getDefault());
        slider_AttemptsCount.setOnChangeListener((s, v) -> s.setAdvCaption("%d times",(int) v));

        Intent dataForm = getIntent();
        // setText fires afterTextChanged, so the error state already reflects this URL when the
        // action bar is set up below.
        urlEdit.setText(dataForm.getStringExtra(Params.ApiUrl.name()));
        apiKeyEdit = findViewById(R.id.SettingsForm_APIKey);
        apiKeyEdit.setText(dataForm.getStringExtra(Params.ApiKey.name()));

        ((TextView)findViewById(R.id.SettingsForm_MAC)).setText(APIClient.getVirtualMac());

        ActionBar actionBar = getSupportActionBar();
        // The up arrow is shown only when the passed-in URL passes validation, which matches the
        // back-key rule in onBackPressed.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(urlEdit.isValidUrl());

        // Missing extras fall back to each parameter's default. If any setValue throws
        // IllegalStateException, all four sliders are reset to their defaults, including any
        // already set from extras.
        try {
            slider_dBm.setValue(dataForm.getIntExtra(
                    Power.name(),Power.getDefault()));
            slider_PwmWorkTime.setValue(dataForm.getIntExtra(
                    PwmWorkTime.name(),PwmWorkTime.getDefault()));
            slider_PwmWaitTime.setValue(dataForm.getIntExtra(
                    PwmWaitTime.name(),PwmWaitTime.getDefault()));
            slider_AttemptsCount.setValue(dataForm.getIntExtra(
                    AttemptsCount.name(),AttemptsCount.getDefault()));
        } catch (IllegalStateException e) {
            slider_dBm.setValue(Power.getDefault());
            slider_PwmWorkTime.setValue(PwmWorkTime.getDefault());
            slider_PwmWaitTime.setValue(PwmWaitTime.getDefault());
            slider_AttemptsCount.setValue(AttemptsCount.getDefault());
        }
    }

    @Override
    protected boolean onApply() {
        // Refreshes the error under the URL field from the current text before checking it.
        urlEdit.updateErrorState();
        if (!urlEdit.isValidUrl()) {
            // An invalid URL rejects apply and leaves the intent untouched.
            return false;
        }

        // Values go back into the launching intent under the same keys onCreate read them from;
        // slider floats are truncated to int.
        Intent settingsData = getIntent();
        settingsData.putExtra(Power.name(), (int) slider_dBm.getValue());
        settingsData.putExtra(PwmWaitTime.name(), (int) slider_PwmWaitTime.getValue());
        settingsData.putExtra(PwmWorkTime.name(), (int) slider_PwmWorkTime.getValue());
        settingsData.putExtra(Params.ApiUrl.name(), urlEdit.getText());
        settingsData.putExtra(AttemptsCount.name(), (int) slider_AttemptsCount.getValue());
        // The API key is stored as typed, with no validation.
        settingsData.putExtra(Params.ApiKey.name(), apiKeyEdit.getText().toString());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow calls cancel rather than apply, so onApply is skipped and the intent is not
        // updated.
        if (menuItem.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }

        // Other menu items are left unhandled.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while the URL is invalid
        if (urlEdit.isValidUrl()) {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the URL field's validity as the layout's error, where a null error means valid. It
     * revalidates on each text change, holds Done/Next while the URL is invalid, and on Enter
     * hides the keyboard only once the URL is valid.
     */
    private static class EditServerUrl implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        private final SettingsForm form;
        private final TextInputLayout editServerUrlLayout;

        /**
         * Helpers.checkURL decides validity: failing text sets the localized message, and passing
         * text clears the error with null.
         */
        private void updateErrorState(String text) {
            String msg = null;
            if (!Helpers.checkURL(text)) {
                msg = editServerUrlLayout.getResources().getString(R.string.invalid_url_message);
            }
            editServerUrlLayout.setError(msg);
        }
        public void updateErrorState() {
            updateErrorState(getText());
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            updateErrorState(s.toString());
        }

        public EditServerUrl(SettingsForm form) {
            this.form = form;
            editServerUrlLayout = form.findViewById(R.id.SettingsForm_editServerUrlLayout);
            // requireNonNull fails fast if the layout has no EditText; the two lines after it rely
            // on that check.
            Objects.requireNonNull(editServerUrlLayout.getEditText()).addTextChangedListener(this);
            editServerUrlLayout.getEditText().setOnEditorActionListener(this);
            editServerUrlLayout.getEditText().setOnKeyListener(this);
        }
        /**
         * Only as current as the last updateErrorState call, which every text change triggers;
         * returns a boxed Boolean.
         */
        public Boolean isValidUrl() {
            return editServerUrlLayout.getError() == null;
        }
        /**
         * Call only while an error is shown, since getError returns the current error text.
         */
        public String getErrorMessage() {
            return editServerUrlLayout.getError().toString();
        }
        private String getText() {
            return editServerUrlLayout.getEditText().getText().toString();
        }
        public void setText(String url) {
            editServerUrlLayout.getEditText().setText(url);
        }

        @Override
        public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
            // Returning true consumes Done/Next while the URL is invalid, so the action does not
            // go ahead; with a valid URL, default handling runs.
            switch (action) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                    return !isValidUrl();
            }
            return false;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only the first Enter event is handled; auto-repeats fall through.
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getRepeatCount() == 0) {
                switch (keyEvent.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        InputMethodManager keyboard = form.getKeyboard();
                        // With the keyboard active and a valid URL, the keyboard is hidden and the
                        // press consumed; otherwise default handling runs.
                        if (keyboard.isActive() && isValidUrl()) {
                            keyboard.hideSoftInputFromWindow(editServerUrlLayout.getEditText().getWindowToken(), 0);
                            return true;
                        }
                        break;
                    case KeyEvent.ACTION_UP:
                        // Swallow the matching key release
                        return true;
                }
            }
            return false;
        }
    }
}
