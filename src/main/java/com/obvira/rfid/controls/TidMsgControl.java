/*
 * Pairs a message line with a TidControl inside one linear layout. Both children are found by id
 * once, in the constructor, and image and text updates are forwarded to each.
 */
package com.obvira.rfid.controls;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.melmenix.CustomControl;
import com.melmenix.MsgControl;
import com.obvira.rfid.R;

public final class TidMsgControl extends CustomControl<LinearLayoutCompat> {
  private final MsgControl msgControl;
  private final TidControl tidControl;

  public TidMsgControl(@NonNull LinearLayoutCompat control) {
    super(control);
    msgControl = new MsgControl(control.findViewById(R.id.TidMsgControl_msgControl));
    tidControl = new TidControl(control.findViewById(R.id.TidMsgControl_tidControl));
  }

  public void setMessage(@DrawableRes int imageId, @StringRes int msgId) {
    msgControl.setImage(imageId);
    msgControl.setText(msgId);
  }

  /**
   * The drawable supplier that TidControl.setTid returns is dropped here, so callers of this class
   * cannot read back the TID image.
   */
  public void setTid(@Nullable String tidString, @DrawableRes int imageId) {
    tidControl.setTid(tidString, imageId);
  }
}
