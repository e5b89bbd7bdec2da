/*
 * Shows a login button with a status area beneath it: a click hands off to the registered Listener
 * and locks the button while a spinner and status line show. The caller then reports progress
 * through updateLoginStatus until a success, cancel or failure re-enables the button. The button,
 * status container, spinner and text are looked up once from the inflated layout in the
 * constructor, and both the click handler and the status updates use them.
 */
package com.synenor.android.client.ui.user.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppLoginManager;

public class UserLoginView extends LinearLayout {

    private TextView button ;
    private LinearLayout statusContainer;
    private ProgressBar loading ;
    private TextView status ;

    private Listener listener;

    public UserLoginView(Context context) {
        this(context, null);
    }

    public UserLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must run before initListeners, which attaches the click handler to the button
        // found here.
        init();
        initListeners();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Maps each progress step to a status string. Success and cancel hide the whole status area,
     * while failure keeps it visible with the failure text but hides the spinner. A null status,
     * or one not listed here, leaves the view unchanged.
     */
    public void updateLoginStatus(AppLoginManager.LoginStatus loginStatus) {
        if (loginStatus == AppLoginManager.LoginStatus.START_FACEBOOK_LOGIN) {
            status.setText(R.string.login_start_facebook_login_text);
        }
        else if (loginStatus == AppLoginManager.LoginStatus.GET_FACEBOOK_USER_PROFILE) {
            status.setText(R.string.login_get_facebook_profile_text);
        }
        else if (loginStatus == AppLoginManager.LoginStatus.SEARCH_EXISTING_USER) {
            status.setText(R.string.login_search_existing_user_text);
        }
        else if (loginStatus == AppLoginManager.LoginStatus.SHOWING_USER_SELECTING_DIALOG) {
            status.setText(R.string.waiting);
        }
        else if (loginStatus == AppLoginManager.LoginStatus.UPDATE_USER_DATA) {
            status.setText(R.string.login_update_user_data_text);
        }
        else if (loginStatus == AppLoginManager.LoginStatus.LOGIN_SUCCEEDED) {
            statusContainer.setVisibility(GONE);
            button.setEnabled(true);
        }
        else if (loginStatus == AppLoginManager.LoginStatus.LOGIN_CANCELED) {
            statusContainer.setVisibility(GONE);
            button.setEnabled(true);
        }
        else if (loginStatus == AppLoginManager.LoginStatus.LOGIN_FAILED) {
            status.setText(R.string.login_failed_text);
            loading.setVisibility(GONE);
            button.setEnabled(true);
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_user_login, this);

        button = findViewById(R.id.button);
        statusContainer = findViewById(R.id.status_container);
        loading = findViewById(R.id.loading);
        status = findViewById(R.id.status);
    }

    private void initListeners() {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the click does nothing at all, so the button is never
                // disabled with no one to report back.
                if (listener != null) {
                    listener.onLoginClicked();
                    button.setEnabled(false);
                    statusContainer.setVisibility(VISIBLE);
                    loading.setVisibility(VISIBLE);
                }
            }
        });
    }

    public interface Listener {
        void onLoginClicked();
    }
}
