package com.synenor.android.client.ui.game.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;

/**
 * Notice shown before a game that starts without a connection: such games are not saved and give
 * no hearts. The OK button or back dismisses it.
 */
public class OfflineDialog extends Dialog {

    private AppButton enter;

    public OfflineDialog(@NonNull Context context) {
        super(context, R.style.UserDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_offline);
        // A transparent window background means only the layout's own shape shows, not the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        enter = findViewById(R.id.enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the notice; the click does nothing else.
                dismiss();
            }
        });
    }
}
