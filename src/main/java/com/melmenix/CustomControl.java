/*
 * Base wrapper that holds one Android view and gives subclasses resource string formatting and
 * dp-to-pixel conversion through that view's resources.
 */
package com.melmenix;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.StringRes;

@SuppressWarnings("unused")
public class CustomControl<Control extends View> {

    protected final Control control;

    protected final String getResString(@StringRes int resId, Object... formatArgs) {
        return control.getResources().getString(resId, formatArgs);
    }

    protected final DisplayMetrics getDisplayMetrics() {
        return control.getResources().getDisplayMetrics();
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to nearest: at density 1.5, 3 dp
     * gives 4.5, plus 0.5 is 5.0, so 5 px.
     */
    protected final int DPtoPx(int dp) {
        return (int) (
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getDisplayMetrics()
            ) + 0.5F
        );
    }

    public CustomControl(Control background_view) {
        this.control = background_view;
    }

    public final View getView() {
        return control;
    }
}
