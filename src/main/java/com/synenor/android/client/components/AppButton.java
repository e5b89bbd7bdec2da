/*
 * Builds a custom button from an inflated layout: an image button whose drawable shows the chosen
 * colour, a label over it, and a container that is scaled on touch. XML attributes set the label,
 * its text size, its minimum size and the colour when the view is constructed. Clicks land on the
 * inner image button and are passed to one stored listener, with this outer view as the source.
 */
package com.synenor.android.client.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;

public class AppButton extends LinearLayout {

    public enum ColorType {
        ORANGE, BLUE, GREEN, PURPLE;

        /**
         * Maps the appButtonColor attribute value: 1 gives BLUE, 2 GREEN and 3 PURPLE, while 0 or
         * any other value, such as 7, falls back to ORANGE.
         */
        public static ColorType getColor(int type) {
            if (type == 1) {
                return BLUE;
            } else if (type == 2) {
                return GREEN;
            } else if (type == 3) {
                return PURPLE;
            }
            return ORANGE;
        }
    }

    private OnClickListener listener;
    private ConstraintLayout container;
    private ImageButton button;
    private TextView text;
    /**
     * Kept so that a button enabled again can go back to its colour after setEnabled(false) has
     * swapped in the disabled drawable.
     */
    private ColorType colorType;

    public AppButton(Context context) {
        this(context, null);
    }

    public AppButton(Context context, AttributeSet attrs) {
        // The order matters: init inflates the layout and finds the child views that initListener
        // and initAttributes both use.
        super(context, attrs);
        init(context);
        initListener();
        initAttributes(context, attrs);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_app_button, this);
        container = findViewById(R.id.container);
        button = findViewById(R.id.btn_image);
        text = findViewById(R.id.btn_text);
    }

    private void initListener() {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AppButton.this);
                }
            }
        });
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts the pulse: the container scales from 1 down to 0.9 and
                // back to 1 over 100 ms.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    AppAnimator.create().addScale(container, 1, 0.9f, 1)
                            .withAccelerateDecelerateInterpolator()
                            .withDuration(100)
                            .start();
                }

                // Returning false leaves the event unconsumed, so the button still handles it and
                // its click listener still fires.
                return false;
            }
        });
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AppButton,
                0, 0);
        try {
            text.setText(typedArray.getString(R.styleable.AppButton_android_text));

            // The -1 default marks a missing attribute, and the value is already in pixels, hence
            // COMPLEX_UNIT_PX.
            int textSize = typedArray.getDimensionPixelSize(R.styleable.AppButton_android_textSize, -1);
            if (textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            int width = typedArray.getDimensionPixelSize(R.styleable.AppButton_appButtonWidth, 250);
            text.setMinWidth(width);
            // The minimum height is half the minimum width, so the default of 250 px gives a label
            // at least 250 by 125.
            text.setMinHeight(width / 2);
            text.invalidate();

            this.colorType = ColorType.getColor(typedArray.getInt(R.styleable.AppButton_appButtonColor, 0));
            updateButtonColor();
        } finally {
            typedArray.recycle();
        }
    }

    private void updateButtonColor(){
        if(colorType == ColorType.ORANGE) {
            button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_button_orange));
        } else if(colorType == ColorType.BLUE) {
            button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_button_blue));
        } else if(colorType == ColorType.GREEN) {
            button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_button_green));
        } else if(colorType == ColorType.PURPLE) {
            button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_button_purple));
        }
    }

    public void setText(int resId) {
        this.text.setText(resId);
    }

    public void setText(String value) {
        this.text.setText(value);
    }

    public void setColorType(ColorType colorType){
        this.colorType = colorType;
        updateButtonColor();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The listener sits on the inner button, so a programmatic click goes through it too.
     */
    @Override
    public boolean callOnClick() {
        return button.callOnClick();
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only the inner button is toggled, and the layout's own enabled state is left unchanged.
        button.setEnabled(enable);

        if (enable) {
            updateButtonColor();
            text.setTextColor(Color.WHITE);
        } else {
            // colorType is left alone here, so enabling the button again shows the previous
            // colour.
            button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_button_disabled));
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_button_disabled));
        }
    }
}
