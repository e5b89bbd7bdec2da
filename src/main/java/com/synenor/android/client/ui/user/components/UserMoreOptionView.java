/*
 * Inflates an option row with a label and a notification badge, setting the label from the
 * android:text attribute in XML and letting callers show a count in the badge.
 */
package com.synenor.android.client.ui.user.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.synenor.android.R;

public class UserMoreOptionView extends LinearLayout {

    private TextView text;
    private ConstraintLayout notificationContainer;
    private TextView notificationCount ;

    public UserMoreOptionView(Context context) {
        this(context, null);
    }

    public UserMoreOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        // Runs after init because the attribute value is written into the text view that init
        // looks up.
        initAttributes(attrs);
    }

    /**
     * Any count above zero shows the badge with its number, e.g. 3 shows "3"; zero or a negative
     * count hides the badge and leaves its last text in place.
     */
    public void setNotificationCount(int notificationCount) {
        if (notificationCount > 0) {
            this.notificationContainer.setVisibility(VISIBLE);
            this.notificationCount.setText(String.valueOf(notificationCount));
        }
        else {
            this.notificationContainer.setVisibility(GONE);
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_user_more_option, this);

        text = findViewById(R.id.text);
        notificationContainer = findViewById(R.id.notification_container);
        notificationCount = findViewById(R.id.count);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.UserMoreOptionView,
                0,
                0);

        try {
            String textValue = a.getString(R.styleable.UserMoreOptionView_android_text);

            if (textValue != null) {
                text.setText(textValue);
            }
        }
        finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }
    }
}
