/*
 * Runs a logout or account-deletion flow in one dialog and shows its progress. onCreate picks the
 * starting text: with at least one achievement it shows a collect message with an OK button,
 * otherwise a plain logout confirmation. Logout and delete-and-logout notify the DialogListener
 * with this dialog, then disable their buttons and show a spinner. Progress comes back through
 * updateLogoutStatus, which picks logout or deletion wording from deletionMode. Delete only swaps
 * in a confirmation row, and either cancel button closes the dialog.
 */
package com.synenor.android.client.ui.user.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.utils.AchievementHelper;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.utils.AppCountDownSecondsTimer;
import com.synenor.android.client.utils.AppLoginManager;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    public interface DialogListener {
        void onLogoutClicked(LogoutDialog dialog);

        void onDeletionClicked(LogoutDialog dialog);
    }

    private TextView title;
    private TextView content;

    private LinearLayout logoutActions;
    private AppButton logout;
    private AppButton delete;
    private AppButton cancel;

    private LinearLayout deleteActions;
    private AppButton deleteAndLogout;
    private AppButton cancelDeletion;

    private LinearLayout statusContainer;
    private ProgressBar loading;
    private TextView status;

    /**
     * True when the achievement count is 1 or more. It only chooses the starting texts.
     */
    private boolean collectMode;
    /**
     * Set by the last action pressed, logout or delete-and-logout. updateLogoutStatus reads it to
     * choose the deletion or logout strings.
     */
    private boolean deletionMode;
    private DialogListener listener;

    public LogoutDialog(Context context) {
        super(context, R.style.UserDialog);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_logout);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        statusContainer = findViewById(R.id.status_container);
        loading = findViewById(R.id.loading);
        status = findViewById(R.id.status);

        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        logoutActions = findViewById(R.id.logout_actions);
        deleteActions = findViewById(R.id.delete_actions);
        logout = findViewById(R.id.logout);
        delete = findViewById(R.id.delete);
        cancel = findViewById(R.id.cancel);
        deleteAndLogout = findViewById(R.id.delete_and_logout);
        cancelDeletion = findViewById(R.id.cancel_deletion);

        collectMode = AchievementHelper.getAchievementCount(getContext()) > 0;
        if (collectMode) {
            title.setText(R.string.logout_collect_title);
            content.setText(R.string.logout_collect_content);
            content.setVisibility(View.VISIBLE);
            // GONE lets the content text take the status row's space. In the other branch
            // INVISIBLE keeps that space empty until the row is shown.
            statusContainer.setVisibility(View.GONE);

            logout.setText(R.string.ok);
        } else {
            title.setText(R.string.logout_confirmation_text);
            content.setVisibility(View.GONE);
            statusContainer.setVisibility(View.INVISIBLE);

            logout.setText(R.string.logout);
        }

        AppAnimator.create()
                .addAlpha(logoutActions, 0, 1)
                .withDuration(500)
                .withStartDelay(600)
                .withAccelerateDecelerateInterpolator()
                .start();

        logout.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
        deleteAndLogout.setOnClickListener(this);
        cancelDeletion.setOnClickListener(this);
    }

    public void updateLogoutStatus(AppLoginManager.LogoutStatus logoutStatus) {
        // While achievements are collected and while logout starts, the dialog cannot be
        // cancelled.
        if (logoutStatus == AppLoginManager.LogoutStatus.COLLECT_ALL_ACHIEVEMENTS) {
            setCancelable(false);
            status.setText(R.string.logout_collect_all_achievements_text);

        } else if (logoutStatus == AppLoginManager.LogoutStatus.START_LOGOUT) {
            setCancelable(false);
            status.setText(deletionMode ? R.string.deletion_start_deletion_text : R.string.logout_start_logout_text);

        } else if (logoutStatus == AppLoginManager.LogoutStatus.LOGOUT_SUCCEEDED) {
            // On success the dialog becomes cancelable again and the spinner is hidden. A 3-second
            // countdown then shows the closes-in text with the seconds left and dismisses the
            // dialog when it finishes.
            setCancelable(true);
            loading.setVisibility(View.GONE);
            title.setText(deletionMode ? R.string.deletion_succeeded_text : R.string.logout_succeeded_text);
            new AppCountDownSecondsTimer(3, new AppCountDownSecondsTimer.SecondsTimerListener() {
                @Override
                public void onTick(long secondsLeft) {
                    // "%s %d" puts the localized prefix, a space and the remaining seconds
                    // together, e.g. the prefix followed by 2.
                    status.setText(String.format("%s %d", getContext().getString(R.string.closes_in), secondsLeft));
                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            }).start();

        } else if (logoutStatus == AppLoginManager.LogoutStatus.LOGOUT_FAILED) {
            setCancelable(true);
            loading.setVisibility(View.GONE);
            title.setText(deletionMode ? R.string.deletion_failed_text : R.string.logout_failed_text);
            status.setText(R.string.please_try_again);

            // All five buttons are enabled again so either flow can be retried, since onClick
            // disabled the ones that were pressed. Any status not matched above leaves the dialog
            // unchanged.
            logout.setEnabled(true);
            delete.setEnabled(true);
            cancel.setEnabled(true);
            deleteAndLogout.setEnabled(true);
            cancelDeletion.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, every button, cancel included, does nothing.
        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.logout) {
            // deletionMode is set before the callback, so an updateLogoutStatus call made from
            // inside the callback already uses the right wording.
            deletionMode = false;
            listener.onLogoutClicked(this);

            logout.setEnabled(false);
            delete.setEnabled(false);
            cancel.setEnabled(false);
            title.setText(R.string.logging_out);
            content.setVisibility(View.GONE);
            statusContainer.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.delete) {
            // Delete only switches to the confirmation row. The listener is called only when
            // delete_and_logout is pressed.
            logoutActions.setVisibility(View.GONE);
            deleteActions.setVisibility(View.VISIBLE);

            title.setText(R.string.delete_user_confirmation_title);
            content.setText(R.string.delete_user_confirmation_content);
            content.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.delete_and_logout) {
            deletionMode = true;
            listener.onDeletionClicked(this);

            deleteAndLogout.setEnabled(false);
            cancelDeletion.setEnabled(false);
            title.setText(R.string.deleting);
            content.setVisibility(View.GONE);
            statusContainer.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.cancel || v.getId() == R.id.cancel_deletion) {
            dismiss();
        }
    }
}
