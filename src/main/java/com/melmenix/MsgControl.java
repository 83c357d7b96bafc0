/*
 * Drives a message row whose LinearLayout holds, by child position, an image, a progress view and
 * a text view. Text comes from a resource or a format string, and the image choice also decides
 * whether the progress view shows.
 */
package com.melmenix;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.utils.Helpers;

public final class MsgControl extends CustomControl<LinearLayout> {

    private final View progress;
    private final ImageView image;
    private final TextView text;

    public MsgControl(LinearLayout background_view) {
        super(background_view);

        image = (ImageView) background_view
            .getChildAt(0);
        progress = background_view
            .getChildAt(1);
        text = (TextView) background_view
            .getChildAt(2);

        // The selection callback is attached only when the layout made the text selectable.
        if (text.isTextSelectable()) {
            text.setCustomSelectionActionModeCallback(
                Helpers.createActionModeForReadOnly()
            );
        }
    }

    public void setText(@StringRes int res_id, Object... text_args) {
        this.text.setText(
            getResString(res_id, text_args)
        );
    }

    public void setText(String format, Object... text_args) {
        // A null format clears the text instead of reaching String.format.
        this.text.setText(
            format == null ? null : String.format(format, text_args)
        );
    }

    public void setOnFocusChanged(View.OnFocusChangeListener listener) {
        // The wrapper reports the whole row as the view whose focus changed, not the inner text
        // view; null removes the listener.
        text.setOnFocusChangeListener(
            listener == null ? null :
                (v, hasFocus) ->
                    listener.onFocusChange(control, hasFocus));
    }

    public void setImage(@DrawableRes int image_res) {
        // A positive id shows the image and hides the progress view, 0 hides the image and shows
        // progress, and a negative id hides both.
        image.setVisibility(image_res > 0 ?
            View.VISIBLE : View.GONE);
        progress.setVisibility(image_res != 0 ?
            View.GONE : View.VISIBLE);
        image.setImageResource(image_res);
    }

    public <Drw extends Drawable> Drw getDrawable() {
        return (Drw) image.getDrawable();
    }
}
