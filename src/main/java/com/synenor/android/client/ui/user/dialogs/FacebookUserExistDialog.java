/*
 * Shows the user stored for a Facebook account next to the local profile so the user can pick
 * which one to keep. The constructor takes the remote User and its picture URL. onCreate fills the
 * Facebook column from that User, with the picture loaded through Glide and cropped to a circle.
 * It fills the local column from the cache's name, active character, best clicks and best speed.
 * The dialog is not cancelable, so it closes through the two select buttons, which dismiss it and
 * report FACEBOOK or LOCAL to the DialogListener, but only when a listener is set.
 */
package com.synenor.android.client.ui.user.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.models.Character;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.User;

public class FacebookUserExistDialog extends Dialog implements View.OnClickListener {

    /**
     * The side the user chose, as reported to DialogListener.
     */
    public enum SelectType {
        FACEBOOK, LOCAL
    }

    public interface DialogListener {
        void onSelected(SelectType type);
    }

    private TextView facebookName;
    private ImageView facebookCharacter;
    private ImageView facebookPicture;
    private TextView facebookBestScore;
    private TextView facebookBestSpeed;
    private AppButton facebookSelect;

    private TextView localName;
    private ImageView localCharacter;
    private TextView localBestScore;
    private TextView localBestSpeed;
    private AppButton localSelect;

    private User facebookUser;
    private String facebookPictureUrl;

    private DialogListener listener;

    /**
     * facebookUser must be non-null by the time the dialog is shown, because onCreate reads it
     * without a check.
     */
    public FacebookUserExistDialog(@NonNull Context context, User facebookUser, String facebookPictureUrl) {
        // Uses the context's default dialog theme, not R.style.UserDialog as the other dialogs in
        // this package do.
        super(context);
        this.facebookUser = facebookUser;
        this.facebookPictureUrl = facebookPictureUrl;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_facebook_user_exist);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and touches outside the window do not close the dialog.
        setCancelable(false);

        facebookName = findViewById(R.id.facebook_name);
        facebookCharacter = findViewById(R.id.facebook_character);
        facebookPicture = findViewById(R.id.facebook_picture);
        facebookBestScore = findViewById(R.id.facebook_best_score);
        facebookBestSpeed = findViewById(R.id.facebook_best_speed);
        facebookSelect = findViewById(R.id.facebook_select);

        localName = findViewById(R.id.local_name);
        localCharacter = findViewById(R.id.local_character);
        localBestScore = findViewById(R.id.local_best_score);
        localBestSpeed = findViewById(R.id.local_best_speed);
        localSelect = findViewById(R.id.local_select);

        facebookName.setText(facebookUser.getName());
        // The stored character name is mapped to its Character through Character.get to get its
        // drawable, in the same way as the local column below.
        facebookCharacter.setImageDrawable(ContextCompat.getDrawable(getContext(), Character.get(facebookUser.getCharacter()).getDrawableId()));
        Glide.with(getContext())
                .load(facebookPictureUrl)
                .circleCrop()
                .into(facebookPicture);
        // The "best score" fields show best clicks, for the remote user and for the local one.
        facebookBestScore.setText(String.valueOf(facebookUser.getBestClicks()));
        facebookBestSpeed.setText(String.valueOf(facebookUser.getBestSpeed()));

        localName.setText(Facade.getInstance().cache().getUserName(getContext()));
        localCharacter.setImageDrawable(ContextCompat.getDrawable(getContext(), Character.get(Facade.getInstance().cache().getActiveCharacter(getContext())).getDrawableId()));
        localBestScore.setText(String.valueOf(Facade.getInstance().cache().getUserBestClicks(getContext())));
        localBestSpeed.setText(String.valueOf(Facade.getInstance().cache().getUserBestSpeed(getContext())));

        facebookSelect.setOnClickListener(this);
        localSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        // The dialog is dismissed before the listener runs, so the callback finds it already
        // closing.
        dismiss();

        if (v.getId() == R.id.facebook_select) {
            listener.onSelected(SelectType.FACEBOOK);
        } else if (v.getId() == R.id.local_select) {
            listener.onSelected(SelectType.LOCAL);
        }
    }
}
