/*
 * Dialog that takes a gift code, checks it against the gift fetched through the cloud facade and,
 * on a match, reports the gift's value to a GiftDialogListener and closes. onCreate binds the
 * views, fades in the button row and then focuses the code field with the keyboard shown. The
 * keyboard's Go action reuses the enter button's click path. Each attempt first hides the error
 * and the spinner, then shows either a bouncing error message or the spinner while the fetch and
 * the later code write are pending.
 */
package com.synenor.android.client.ui.shop.dialogs;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.utils.Utils;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.Gift;
import com.synenor.android.server.firestore.listeners.GiftListener;

public class GiftDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText code;
    private TextView errorMessage;
    private ProgressBar loading;
    private LinearLayout actions;
    private AppButton ok;
    private AppButton cancel;

    /**
     * May be null; in that case a successful claim still closes the dialog, but no value is
     * reported.
     */
    private GiftDialogListener listener;

    public interface GiftDialogListener {
        void onSuccess(int coins);
    }

    public GiftDialog(Context context) {
        super(context, R.style.UserDialog);
    }

    public void setListener(GiftDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);

        // Makes the window background transparent, so only what the layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        code = findViewById(R.id.code);
        errorMessage = findViewById(R.id.error_message);
        loading = findViewById(R.id.loading);
        actions = findViewById(R.id.actions);
        ok = findViewById(R.id.enter);
        cancel = findViewById(R.id.cancel);

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        code.setOnEditorActionListener(this);

        // The action row starts at alpha 0 and fades to 1 over 500 ms after a 600 ms delay; focus
        // and the keyboard are requested only when that fade ends.
        AppAnimator.create()
                .addAlpha(actions, 0f, 1f)
                .withDuration(500)
                .withStartDelay(600)
                .withAccelerateDecelerateInterpolator()
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        code.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED brings the keyboard up without the user tapping the field.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enter) {
            // Clearing both indicators first keeps an error or spinner from a previous attempt
            // from staying on screen.
            errorMessage.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);

            String codeValue = code.getText().toString();

            // Empty input is rejected locally, with no call to the cloud facade.
            if (codeValue.isEmpty()) {
                YoYo.with(Techniques.Bounce).playOn(errorMessage);
                errorMessage.setText(R.string.empty_gift_code);
                errorMessage.setVisibility(View.VISIBLE);
            } else {
                loading.setVisibility(View.VISIBLE);

                Facade.getInstance().cloud().getGift(new GiftListener() {
                    @Override
                    public void onSucceed(final Gift gift) {
                        // The gift is fetched again on every attempt, and equals is exact: a
                        // trailing space or a different letter case counts as an incorrect code.
                        if (codeValue.equals(gift.getCode())) {
                            // On a match, a freshly generated code is written through the cloud
                            // facade before anything is credited; the value is reported and the
                            // dialog closed only if that write succeeds, and otherwise the dialog
                            // stays open with the generic error.
                            Facade.getInstance().cloud().setGiftCode(Utils.generateGiftCode()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    loading.setVisibility(View.GONE);

                                    if (task.isSuccessful()) {
                                        if (listener != null) {
                                            listener.onSuccess(gift.getValue());
                                        }
                                        dismiss();
                                    } else {
                                        YoYo.with(Techniques.Bounce).playOn(errorMessage);
                                        errorMessage.setText(R.string.error);
                                        errorMessage.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            loading.setVisibility(View.GONE);
                            YoYo.with(Techniques.Bounce).playOn(errorMessage);
                            errorMessage.setText(R.string.incorrect_gift_code);
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        loading.setVisibility(View.GONE);
                        YoYo.with(Techniques.Bounce).playOn(errorMessage);
                        errorMessage.setText(R.string.error);
                        errorMessage.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // callOnClick passes the enter button to onClick, whose id check selects the claim branch;
        // returning true consumes Go, and other actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            ok.callOnClick();
            return true;
        }
        return false;
    }
}
