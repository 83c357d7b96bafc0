/*
 * Wraps a Material slider that sits in a ConstraintLayout with a caption, an extra caption, a
 * hint, a default-value marker and an underline. Value changes go to one listener kept in the
 * container's tag, and while the user drags, the underline is drawn thicker in the primary colour.
 * The default value lives in the marker's own tag as a Float. The marker is placed by setting its
 * horizontal constraint bias to the value's fraction of the slider range. Changing the minimum or
 * maximum re-clamps and re-places the default.
 */
package com.melmenix;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.R;
import com.google.android.material.slider.Slider;
import com.utils.Helpers;

@SuppressWarnings("unused")
public final class SliderControl extends CustomControl<ConstraintLayout> {

    @FunctionalInterface
    public interface OnChangeListener {
        void onValueChange(SliderControl sliderControl, float new_value);
    }

    private static final String TAG = SliderControl.class.getSimpleName();
    private final Slider slider;
    private final TextView sliderHintText;
    private final TextView sliderCaption;
    private final TextView sliderCaptionAdv;
    /**
     * Its tag holds the current default value as a Float; getDefaultValue and setDefaultValue read
     * and compare that tag.
     */
    private final View sliderDefaultPoint;
    private final View focusIndicator;

    public SliderControl(ConstraintLayout background_view) {
        super(background_view);

        slider = background_view
            .findViewById(com.obvira.rfid.R.id.SliderControl_slider);
        slider.addOnChangeListener(this::slider_OnChange);
        slider.addOnSliderTouchListener(sliderTouchController);

        sliderHintText = background_view
            .findViewById(com.obvira.rfid.R.id.SliderControl_sliderHintText);

        sliderCaption = background_view
            .findViewById(com.obvira.rfid.R.id.SliderControl_sliderCaption);

        sliderCaptionAdv = background_view
            .findViewById(com.obvira.rfid.R.id.SliderControl_sliderCaptionAdv);

        sliderDefaultPoint = background_view
            .findViewById(com.obvira.rfid.R.id.SliderControl_sliderDefaultPoint);

        // Seeds the tag so the first unboxing in setDefaultValue and getDefaultValue finds a
        // Float, making 0 the starting default.
        sliderDefaultPoint.setTag(0f);

        focusIndicator = background_view
            .findViewById(com.obvira.rfid.R.id.SliderControl_underline);
    }

    /**
     * Marks an active drag: colorPrimary at height 2 when tracking starts, then back to
     * colorOutline at height 1 when it stops.
     */
    private final Slider.OnSliderTouchListener sliderTouchController
        = new Slider.OnSliderTouchListener() {
        @Override
        public void onStartTrackingTouch(@NonNull Slider slider) {
            Helpers.setViewColor(focusIndicator, R.attr.colorPrimary);
            Helpers.setHeight(focusIndicator, 2);
        }

        @Override
        public void onStopTrackingTouch(@NonNull Slider slider) {
            Helpers.setViewColor(focusIndicator, R.attr.colorOutline);
            Helpers.setHeight(focusIndicator, 1);
        }
    };
    private void slider_OnChange(@NonNull Slider slider, float value, boolean fromUser) {
        // The listener is read from the container's tag on each change, so setOnChangeListener can
        // swap or remove it at any time; changes are forwarded whether or not they came from the
        // user.
        var listener = (OnChangeListener) control.getTag();
        if (listener == null) return;
        listener.onValueChange(this, value);
    }

    private float biasPointFromValue(float value) {
        // Maps a value to its 0..1 position in the range: with min 20 and max 120, value 45 gives
        // 25 / 100 = 0.25.
        return (value - getMinValue()) / (getMaxValue() - getMinValue());
    }

    private void applyDefaultValue() {
        // The tag is cleared first, so the marker moves to the new range even when the clamped
        // default is unchanged.
        float defaultValue = getDefaultValue();
        sliderDefaultPoint.setTag(Float.NaN);
        setDefaultValue(defaultValue);
    }

    public float getValue() {
        return slider.getValue();
    }
    public float getMinValue() {
        return slider.getValueFrom();
    }
    public float getMaxValue() {
        return slider.getValueTo();
    }

    public float getStepSize() {
        return slider.getStepSize();
    }

    public void setValue(float value) {
        slider.setValue(value);
    }
    public void setMinValue(float minValue) {
        slider.setValueFrom(minValue);
        // Re-clamps the stored default into the new range and moves the marker to match.
        applyDefaultValue();
    }
    public void setMaxValue(float maxValue) {
        slider.setValueTo(maxValue);
        applyDefaultValue();
    }
    public void setStepSize(float stepSize) {
        slider.setStepSize(stepSize);
    }

    /**
     * Only VISIBLE counts as shown; the setter hides the marker with GONE, so it then takes no
     * layout space.
     */
    public Boolean getDefaultPointVisible() {
        return sliderDefaultPoint.getVisibility() == View.VISIBLE;
    }
    public void setDefaultPointVisible(boolean visible) {
        sliderDefaultPoint.setVisibility(
            visible ? View.VISIBLE : View.GONE
        );
    }
    public float getDefaultValue() {
        return (float) sliderDefaultPoint.getTag();
    }
    /**
     * Clamps into the slider range, so with range 0 to 10 a default of 15 becomes 10 and -3
     * becomes 0, then skips all work when the clamped value equals the stored one.
     */
    public void setDefaultValue(float defaultValue) {
        // correct the default value
        float corrected_default = Math.max(
            Math.min(defaultValue, getMaxValue()),
            getMinValue()
        );

        // check for values equality
        if (Float.compare(
            corrected_default,
            (float) sliderDefaultPoint.getTag()
        ) == 0) return;

        // assign default value to the view tag
        sliderDefaultPoint.setTag(corrected_default);

        // construct constraints for the default value indicator
        ConstraintSet constraintSet = new ConstraintSet();
        // Copies the container's current constraints, so only the marker's bias changes when the
        // set is applied back.
        constraintSet
            .clone(control);
        constraintSet
            .setHorizontalBias(sliderDefaultPoint.getId(),
                biasPointFromValue(corrected_default));
        constraintSet
            .applyTo(control);
    }

    public void setCaption(@StringRes int res_id, Object... args) {
        sliderCaption.setText(
            getResString(res_id, args)
        );
    }
    public void setCaption(String format, Object... args) {
        sliderCaption.setText(
            String.format(format, args)
        );
    }
    public void setAdvCaption(@StringRes int res_id, Object... args) {
        sliderCaptionAdv.setText(
            getResString(res_id, args)
        );
    }
    public void setAdvCaption(String format, Object... args) {
        sliderCaptionAdv.setText(
            String.format(format, args)
        );
    }

    public void setHint(String format, Object... args) {
        sliderHintText.setText(
            String.format(format, args)
        );
    }
    public void setHint(@StringRes int res_id, Object... args) {
        sliderHintText.setText(
            getResString(res_id, args)
        );
    }

    public void setOnChangeListener(OnChangeListener listener) {
        // The listener is kept as the container's tag, where slider_OnChange looks it up; passing
        // null stops notifications.
        control.setTag(listener);
    }
}
