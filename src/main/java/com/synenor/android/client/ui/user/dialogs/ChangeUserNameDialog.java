/*
 * Lets the user edit their cached name and hands the new value to a listener. onCreate fills the
 * field with the cached name and fades in the action row after a 600 ms delay. When the fade ends,
 * the field takes focus and the soft keyboard is forced open. Enter rejects an empty name with a
 * bouncing error and keeps the dialog open; otherwise it passes the text to the Listener and
 * dismisses, while cancel only dismisses. The keyboard's Go action is routed through the enter
 * button's click, so both paths run the same check.
 */
package com.synenor.android.client.ui.user.dialogs;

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

import androidx.annotation.NonNull;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.common.facade.Facade;

public class ChangeUserNameDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText name;
    private TextView errorMessage;
    private Listener listener;
    private AppButton ok;
    private AppButton cancel;
    private LinearLayout actions;

    public ChangeUserNameDialog(@NonNull Context context) {
        super(context, R.style.UserDialog);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_user_name);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        name = findViewById(R.id.name);
        errorMessage = findViewById(R.id.error_message);
        actions = findViewById(R.id.actions);
        ok = findViewById(R.id.enter);
        cancel = findViewById(R.id.cancel);

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        name.setOnEditorActionListener(this);

        name.setText(Facade.getInstance().cache().getUserName(getContext()));

        AppAnimator.create()
                .addAlpha(actions, 0, 1)
                .withDuration(500)
                .withStartDelay(600)
                .withAccelerateDecelerateInterpolator()
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs only when the field lacks focus, so a field the user already tapped
                        // during the delay is left as it is.
                        if (!name.hasFocus()) {
                            name.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        // With no listener, both buttons do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.enter) {
            // The error is hidden first and shown again only when the name is empty.
            errorMessage.setVisibility(View.GONE);
            String name = this.name.getText().toString();
            // Only the empty string is rejected. The text is not trimmed, so a name of only spaces
            // is passed on.
            if (name.isEmpty()) {
                YoYo.with(Techniques.Bounce).playOn(errorMessage);
                errorMessage.setText(R.string.empty_user_name);
                errorMessage.setVisibility(View.VISIBLE);
                return;

            } else {
                listener.onUserNameChanged(name);
            }
        }

        dismiss();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Go is consumed by returning true. Other actions return false, so the EditText handles
        // them as it normally would.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            ok.callOnClick();
            return true;
        }
        return false;
    }

    public interface Listener {
        void onUserNameChanged(String name);
    }
}
