/*
 * Adds shared behaviour to an AppCompat activity. It remembers the running action mode. On each
 * touch-down while some view holds focus, it ends that mode and calls the overridable onTouch
 * hook, which by default hides the soft keyboard. It also switches touch blocking for the whole
 * window and resolves theme attributes to resource ids.
 */
package com.base;

import android.util.TypedValue;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AttrRes;
import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings("unused")
public class BaseActivity extends AppCompatActivity {

    /**
     * Mirrors whether FLAG_NOT_TOUCHABLE is set, so a repeated call with the same value skips the
     * window update.
     */
    private boolean notTouchable;
    private ActionMode actionMode;

    protected final ActionMode currentActionMode() {
        return actionMode;
    }

    protected final InputMethodManager getKeyboard() {
        return getSystemService(InputMethodManager.class);
    }

    protected void closeKeyboard() {
        getKeyboard().hideSoftInputFromWindow(
            getCurrentFocus().getWindowToken(),
            0
        );
    }

    protected void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    protected void setNotTouchable(boolean notTouchable) {
        if (this.notTouchable == notTouchable) return;
        if (notTouchable) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        this.notTouchable = notTouchable;
    }

    protected boolean isNotTouchable() {
        return notTouchable;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        actionMode = null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Stored before calling super, so currentActionMode already returns this mode while the
        // superclass handles the start.
        actionMode = mode;
        super.onActionModeStarted(mode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN counts, so a gesture triggers the hook once; every event is still
        // passed on to super afterwards.
        if (getCurrentFocus() != null
            && ev.getAction() == MotionEvent.ACTION_DOWN) {
            finishActionMode();
            onTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void onTouch() {
        closeKeyboard();
    }

    protected int getAttrResId(@AttrRes int attrId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, an attribute that points at another attribute is followed to the
        // final resource; if nothing resolves, the fresh TypedValue keeps resourceId 0.
        getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.resourceId;
    }
}
