/*
 * Compound control that pairs a Material slider with an editable number field, inflated into this
 * layout, with the field's text color taken from the textColor attribute and black as the default.
 * Dragging updates the field on every move, but the stored value and the listener change only when
 * the touch is released. Typing a number and pressing Done parses it, moves the slider, notifies
 * the listener and hides the keyboard. setValue updates both views without notifying.
 */
package com.synenor.android.client.ui.statistics.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.synenor.android.R;
import com.synenor.android.client.utils.InputFilterMinMax;

public class ChartSlider extends LinearLayout {

    private Slider slider;
    private EditText sliderValue;

    /**
     * Last committed value returned by getValue; it does not change while the thumb is still being
     * dragged.
     */
    private int value;

    private OnChangedListener listener;

    public ChartSlider(Context context) {
        this(context, null);
    }

    public ChartSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init must run first, because the listeners use the slider and field it finds.
        init(context);
        initListeners();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChartSlider, 0, 0);

        try {
            sliderValue.setTextColor(a.getColor(R.styleable.ChartSlider_android_textColor, Color.BLACK));
        } finally {
            // Recycled in finally, so the styled attributes are released even if reading the color
            // throws.
            a.recycle();
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_app_slider, this);
        slider = findViewById(R.id.slider);
        sliderValue = findViewById(R.id.slider_value);
    }

    private void initListeners() {
        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // Casting truncates, so a slider value of 3.7 shows as "3".
                sliderValue.setText("" + (int) value);
            }
        });

        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {

            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                value = (int) slider.getValue();
                if (listener != null) {
                    listener.onValueChanged(value);
                }
            }
        });

        sliderValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action returns false, leaving it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // Empty or non-numeric text throws NumberFormatException, which is caught;
                        // the method then returns false and the value stays as it was.
                        value = Integer.parseInt(sliderValue.getText().toString());
                        slider.setValue(value);
                        if (listener != null) {
                            listener.onValueChanged(value);
                        }

                        sliderValue.clearFocus();

                        // Hide Keyboard
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        return true;
                    } catch (NumberFormatException ignored) {
                    }

                }

                return false;
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Range and value are reset to 0..1 and 1 whether enabling or disabling, so any range or
        // value set earlier is lost; set them again after calling this.
        setRange(0, 1);
        setValue(1);

        slider.setEnabled(enabled);
        sliderValue.setEnabled(enabled);
    }

    /**
     * The field's input filter uses the same bounds as the slider, so typed and dragged values
     * share one range.
     */
    public void setRange(int min, int max) {
        slider.setValueFrom(min);
        slider.setValueTo(max);

        sliderValue.setFilters(new InputFilter[]{new InputFilterMinMax(min, max)});
    }

    public void setValue(int value) {
        // The listener is not called here; only a touch release or Done in the field notifies it.
        this.value = value;

        slider.setValue(value);
        sliderValue.setText("" + value);
    }


    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    /**
     * Receives the whole-number value after a drag ends or after Done is pressed in the field.
     */
    public interface OnChangedListener {
        public void onValueChanged(int newValue);
    }
}
