/*
 * Wraps a layout holding a message control and a focus indicator view. Focusing the message
 * recolors the indicator and thickens it, and setTid fills in text and image, then hands back a
 * lazy accessor to the shown drawable.
 */
package com.obvira.rfid.controls;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Supplier;

import com.melmenix.CustomControl;
import com.melmenix.MsgControl;
import com.obvira.rfid.R;
import com.utils.Helpers;

public final class TidControl extends CustomControl<ConstraintLayout> {
  /**
   * Initializers run after the superclass constructor returns, so the inherited control is usable
   * here.
   */
  private final MsgControl msgControl = new MsgControl(control.findViewById(R.id.TidControl_msgControl));

  public TidControl(@NonNull ConstraintLayout control) {
    super(control);
    View focusIndicator = control.findViewById(R.id.TidControl_focusIndicator);
    msgControl.setOnFocusChanged((view, hasFocus) -> {
      Helpers.setViewColor(focusIndicator, hasFocus ?
        com.google.android.material.R.attr.colorPrimary :
        com.google.android.material.R.attr.colorOutline);
      Helpers.setHeight(focusIndicator, hasFocus ? 2 : 1);
    });
  }

  /**
   * The returned supplier reads the drawable only when get() is called.
   */
  public Supplier<Drawable> setTid(@Nullable String msg, @DrawableRes int idRes) {
    msgControl.setText(msg);
    msgControl.setImage(idRes);
    return msgControl::getDrawable;
  }
}
