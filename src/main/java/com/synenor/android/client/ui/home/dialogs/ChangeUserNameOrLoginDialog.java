/*
 * Lets the user edit the cached display name or start a login through an embedded login view. The
 * name is prefilled from the cache in onCreate, and the action buttons fade in before the keyboard
 * is forced open. Ok hands a non-empty name to the listener and closes. A login click locks ok,
 * cancel and back-cancelling until updateLoginStatus reports success, which closes the dialog, or
 * cancel or failure, which unlocks it. Buttons do nothing until a listener is set.
 */
package com.synenor.android.client.ui.home.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.ui.user.components.UserLoginView;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.common.facade.Facade;

public class ChangeUserNameOrLoginDialog extends Dialog implements
        View.OnClickListener, TextView.OnEditorActionListener,
        UserLoginView.Listener {

    public ChangeUserNameOrLoginDialog(Context context) {
        super(context, R.style.UserDialog);
    }

    /**
     * Extends the login view's listener so one host receives both the name change and the login
     * click, which this dialog forwards from its login view.
     */
    public interface Listener extends UserLoginView.Listener {

        void onUserNameChanged(String name);
    }

    private Listener listener;
    private EditText name;
    private TextView errorMessage;
    private UserLoginView login;
    private LinearLayout actions;
    private AppButton ok;
    private AppButton cancel;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_user_name_or_login);
        // A transparent window background leaves only the layout's own shapes visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        name = findViewById(R.id.name);
        errorMessage = findViewById(R.id.error_message);
        login = findViewById(R.id.login);
        actions = findViewById(R.id.actions);
        ok = findViewById(R.id.enter);
        cancel = findViewById(R.id.cancel);
        login.setListener(this);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        name.setOnEditorActionListener(this);
        name.setText(Facade.getInstance().cache().getUserName(getContext()));
        // The actions fade in from 600 ms to 1100 ms. Only when that ends is the name field
        // focused and the keyboard forced up, and only if focus has not already landed there.
        AppAnimator.create()
                .addAlpha(actions, 0.0f, 1.0f)
                .withDuration(500)
                .withStartDelay(600)
                .withAccelerateDecelerateInterpolator()
                .addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!name.hasFocus()) {
                            name.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                })
                .start();
    }

    /**
     * Statuses that are neither success nor cancel or failure leave the lock set by onLoginClicked
     * in place.
     */
    public void updateLoginStatus(AppLoginManager.LoginStatus status) {
        login.updateLoginStatus(status);
        if (status.isSucceeded()) {
            dismiss();
        } else if (status.isCanceledOrFailed()) {
            setDialogCancelable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener every click is ignored, so even cancel leaves the dialog open.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.enter) {
            errorMessage.setVisibility(View.GONE);
            String userName = name.getText().toString();
            // Only an empty string is rejected, so a name made of spaces passes. On rejection the
            // dialog stays open and shows the bouncing error text.
            if (userName.isEmpty()) {
                YoYo.with(Techniques.Bounce).playOn(errorMessage);
                errorMessage.setText(R.string.empty_user_name);
                errorMessage.setVisibility(View.VISIBLE);
                return;
            }
            listener.onUserNameChanged(userName);
        }
        // Reached after a valid name was delivered, or for cancel.
        dismiss();
    }

    @Override
    public void onLoginClicked() {
        if (listener == null) {
            return;
        }
        // Locks the dialog so it cannot be closed while the login is pending; updateLoginStatus
        // later unlocks it or dismisses it.
        setDialogCancelable(false);

        // hide the keyboard while the login runs
        name.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(name.getWindowToken(),0);

        listener.onLoginClicked();
    }

    /**
     * Keeps the two buttons' enabled state and the back or outside cancellation in step.
     */
    private void setDialogCancelable(boolean cancelable) {
        ok.setEnabled(cancelable);
        cancel.setEnabled(cancelable);
        setCancelable(cancelable);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard Go action behaves exactly like pressing ok, including the empty-name check
        // and the lock while a login runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // Go is consumed even when the view with id btn_image inside ok reports disabled and
            // nothing is clicked.
            if (ok.findViewById(R.id.btn_image).isEnabled()) {
                ok.callOnClick();
            }
            return true;
        }
        return false;
    }
}
