/*
 * Spinner-style progress dialog in the app's ProgressDialog theme, whose message can be set from a
 * string resource with format arguments.
 */
package com.obvira.rfid.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.obvira.rfid.R;

public final class AppProgress extends ProgressDialog {
    private boolean canceled;

    public AppProgress(Context context, boolean canceled) {
        super(context, R.style.ProgressDialog);
        setProgressStyle(STYLE_SPINNER);
        // Passing true keeps the dialog open when the user taps outside it.
        setCanceledOnTouchOutside(!canceled);
    }

    public void setMessage(int stringId, Object... fmtArgs) {
        setMessage(getContext().getResources().getString(stringId, fmtArgs));
    }
}
