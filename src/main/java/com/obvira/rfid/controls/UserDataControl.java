/*
 * Shows a user record: a TidControl on top and five captioned text fields for name, badge,
 * company, locker and item, all looked up by id inside one linear layout. The constructor gives
 * each field its caption and hint strings once. After that, each setter only replaces one field's
 * text, and setTid passes the TidControl's drawable supplier through to the caller.
 */
package com.obvira.rfid.controls;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import com.melmenix.CustomControl;
import com.melmenix.TextViewControl;
import com.obvira.rfid.R;

public final class UserDataControl extends CustomControl<LinearLayout> {
  /**
   * These initializers run after the superclass constructor and before the caption and hint calls
   * below, so every child exists when the constructor body uses it.
   */
  private final TidControl tidControl =
    new TidControl(control.findViewById(R.id.UserDataControl_tidControl));
  private final TextViewControl nameControl =
    new TextViewControl(control.findViewById(R.id.UserDataControl_nameControl));
  private final TextViewControl badgeControl =
    new TextViewControl(control.findViewById(R.id.UserDataControl_badgeControl));
  private final TextViewControl companyControl =
    new TextViewControl(control.findViewById(R.id.UserDataControl_companyControl));
  private final TextViewControl lockerControl =
    new TextViewControl(control.findViewById(R.id.UserDataControl_lockerControl));
  private final TextViewControl itemNameControl =
    new TextViewControl(control.findViewById(R.id.UserDataControl_itemNameControl));

  public UserDataControl(@NonNull LinearLayout control) {
    super(control);
    nameControl.setCaption(R.string.usr_name);
    nameControl.setHint(R.string.usr_name_hint);
    badgeControl.setCaption(R.string.usr_badge);
    badgeControl.setHint(R.string.usr_badge_hint);
    companyControl.setCaption(R.string.usr_company);
    companyControl.setHint(R.string.usr_company_hint);
    lockerControl.setCaption(R.string.usr_locker);
    lockerControl.setHint(R.string.usr_locker_hint);
    itemNameControl.setCaption(R.string.usr_item_name);
    itemNameControl.setHint(R.string.usr_item_hint);
  }

  /**
   * Returns the same lazy supplier as TidControl.setTid, which reads the drawable at get() time.
   */
  public Supplier<Drawable> setTid(@Nullable String msg, @DrawableRes int idRes) {
    return tidControl.setTid(msg, idRes);
  }

  /**
   * Null is accepted and passed straight to the text control.
   */
  public void setName(@Nullable String s) {
    nameControl.setText(s);
  }

  public void setBadge(@Nullable String s) {
    badgeControl.setText(s);
  }

  public void setCompany(@Nullable String s) {
    companyControl.setText(s);
  }

  public void setLocker(@Nullable String s) {
    lockerControl.setText(s);
  }

  public void setItemName(@Nullable String s) {
    itemNameControl.setText(s);
  }
}
