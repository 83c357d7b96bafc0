/*
 * Shows an error-icon message dialog whose text comes from the launching intent's TEXT_FIELD
 * extra. Touches outside and the back key are ignored, so the exit button, which calls apply, is
 * the way to respond.
 */
package com.obvira.rfid.dialogs;

import android.os.Bundle;

import com.melmenix.MsgControl;
import com.selbenor.MyCustomDialog;
import com.obvira.rfid.R;

public class MsgBox extends MyCustomDialog {
    /**
     * Intent extra key under which the caller passes the message text.
     */
    public final static String TEXT_FIELD = "TEXT_FIELD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_box);

        MsgControl messageBox = new MsgControl(findViewById(R.id.MsgBox_msgControl));
        messageBox.setImage(R.drawable.error);
        messageBox.setText(getIntent().getStringExtra(TEXT_FIELD));

        findViewById(R.id.MsgBox_exitButton).setOnClickListener(v -> apply());

        //noinspection deprecation
        setFinishOnTouchOutside(false);
    }

    @Override
    protected boolean onApply() {
        // There is no input to check, so apply is accepted.
        return true;
    }

    @Override
    public void onBackPressed() {}
}
