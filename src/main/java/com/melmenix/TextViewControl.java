/*
 * Wraps a Material TextInputLayout as a display field whose EditText never brings up the soft
 * keyboard on focus and takes its selection callback from Helpers.
 */
package com.melmenix;

import android.widget.EditText;

import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.utils.Helpers;

import java.util.Objects;

@SuppressWarnings("unused")
public final class TextViewControl extends CustomControl<TextInputLayout> {
    private final EditText edit;

    public TextViewControl(TextInputLayout background_view) {
        super(background_view);

        this.edit = background_view.getEditText();
        // requireNonNull throws if the layout has no EditText, so construction fails at once.
        Objects.requireNonNull(edit).setShowSoftInputOnFocus(false);
        edit.setCustomSelectionActionModeCallback(Helpers.createActionModeForReadOnly());
    }

    /**
     * Caption maps to the layout's hint label, while setHint below fills the helper text under the
     * field.
     */
    public void setCaption(@StringRes int res_id, Object... args) {
        control.setHint(
            control.getResources().getString(res_id, args)
        );
    }
    public void setHint(@StringRes int res_id, Object... args) {
        control.setHelperText(
            getResString(res_id, args)
        );
    }
    public void setText(String string) {
        edit.setText(string);
    }
}
