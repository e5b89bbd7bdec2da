/*
 * Asks the user to confirm deleting statistics and calls the listener only when Enter is pressed.
 * The dialog draws on a transparent window and fades its action buttons in after a delay. Both
 * buttons share one click handler, which closes the dialog either way.
 */
package com.synenor.android.client.ui.statistics.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.utils.AppAnimator;

public class DeleteStatisticsDialog extends Dialog implements View.OnClickListener {

    private LinearLayout actions;
    private AppButton enter, cancel;
    private DeleteListener listener;

    public interface DeleteListener {
        void onEnterClicked();
    }

    public DeleteStatisticsDialog(@NonNull Context context) {
        super(context, R.style.UserDialog);
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_statistics);
        // Clears the window's own background so only what the layout itself draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        bindResources();

        // The actions row fades from invisible to opaque over 500 ms, starting 600 ms after
        // creation, so the buttons appear after the rest of the content.
        AppAnimator.create()
                .addAlpha(actions, 0, 1)
                .withDuration(500)
                .withStartDelay(600)
                .withAccelerateDecelerateInterpolator()
                .start();

        enter.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void bindResources() {
        actions = findViewById(R.id.actions);
        enter = findViewById(R.id.enter);
        cancel = findViewById(R.id.cancel);
    }

    @Override
    public void onClick(View v) {
        // Any other id, here Cancel, skips the callback and falls through to the dismiss; with no
        // listener set, Enter also just closes.
        if (v.getId() == R.id.enter) {
            if (listener != null)
                listener.onEnterClicked();
        }
        dismiss();
    }
}
