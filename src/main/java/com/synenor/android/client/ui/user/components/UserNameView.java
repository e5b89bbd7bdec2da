/*
 * Inflates a layout holding a single name text view and lets callers set its text through
 * setUserName; the view is looked up once in the constructor, so setUserName works right after
 * construction.
 */
package com.synenor.android.client.ui.user.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synenor.android.R;

public class UserNameView extends LinearLayout {

    private TextView name;

    public UserNameView(Context context) {
        this(context, null);
    }

    public UserNameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_user_name, this);

        name = findViewById(R.id.name);
    }

    public void setUserName(String userName) {
        this.name.setText(userName);
    }
}
