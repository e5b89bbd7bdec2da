/*
 * Shows the player's profile screen and keeps it in step with the locally cached user data. Once
 * the activity exists it binds its child views, takes the GameViewModel, UserViewModel and
 * LoginViewModel shared at activity scope, and fills the views through updateUserData. Change
 * flags on UserViewModel (name, active character, coins, authentication) trigger targeted
 * refreshes. The fingerprint and login listeners write to the cache or trigger a login, then raise
 * those flags so the observers repaint. Leaderboard positions for best clicks and best speed are
 * worked out asynchronously from cloud score documents.
 */
package com.synenor.android.client.ui.user.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.synenor.android.R;
import com.synenor.android.client.models.Character;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.user.components.UserAbilityView;
import com.synenor.android.client.ui.user.components.UserButtonView;
import com.synenor.android.client.ui.user.components.UserCoinsView;
import com.synenor.android.client.ui.user.components.UserFingerprintView;
import com.synenor.android.client.ui.user.components.UserInfoView;
import com.synenor.android.client.ui.user.components.UserLoginView;
import com.synenor.android.client.ui.user.components.UserNameView;
import com.synenor.android.client.ui.user.components.UserScoreView;
import com.synenor.android.client.ui.user.components.UserView;
import com.synenor.android.client.utils.AchievementHelper;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.client.view_models.LoginViewModel;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.Score;

public class UserFragment extends BaseFragment {

    /**
     * Chosen once, in the constructor, so every view this instance inflates renders the same
     * value.
     */
    private UserInfoView.UserInfo userInfoValue;
    private GameViewModel mViewModel;
    private UserViewModel userViewModel;
    private LoginViewModel loginViewModel;

    private ImageButton back;
    private UserView user;
    private UserAbilityView slowMotion;
    private UserAbilityView goldenSquare;
    private UserAbilityView extraTime;
    private UserScoreView clicks;
    private UserScoreView speed;
    private UserNameView userName;
    private UserCoinsView coins;
    private UserFingerprintView fingerprint;
    private UserInfoView userInfo;
    private UserLoginView login;
    private UserButtonView more;

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    /**
     * A fragment rebuilt through this no-argument constructor calls UserInfo.random() again for
     * its value.
     */
    public UserFragment() {
        // Required empty public constructor
        userInfoValue = UserInfoView.UserInfo.random();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    /**
     * All views and view models must be assigned before updateUserData runs, since it dereferences
     * them directly. The observers are tied to the view lifecycle owner, so they detach when the
     * view is destroyed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        back = findViewById(R.id.back);
        user = findViewById(R.id.user);
        slowMotion = findViewById(R.id.slow_motion);
        goldenSquare = findViewById(R.id.golden_square);
        extraTime = findViewById(R.id.extra_time);
        clicks = findViewById(R.id.clicks);
        speed = findViewById(R.id.speed);
        userName = findViewById(R.id.user_name);
        coins = findViewById(R.id.coins_view);
        fingerprint = findViewById(R.id.fingerprint);
        userInfo = findViewById(R.id.user_info);
        login = findViewById(R.id.login);
        more = findViewById(R.id.more);

        // Scoping to the activity means flags raised by UserMoreFragment, which uses the same
        // scope, reach the observers registered here.
        mViewModel = new ViewModelProvider(getActivity()).get(GameViewModel.class);
        userViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);
        loginViewModel = new ViewModelProvider(getActivity()).get(LoginViewModel.class);

        // Init user info.
        updateUserData();

        // When username is changed.
        userViewModel.getNameChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean changed) {
                // The Boolean payload is ignored, so any emission is only a signal to re-read the
                // cached name.
                userName.setUserName(Facade.getInstance().cache().getUserName(getContext()));
            }
        });

        // When active character is changed.
        userViewModel.getActiveCharacterChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean changed) {
                user.setCharacter(Character.get(Facade.getInstance().cache().getActiveCharacter(getContext())));
            }
        });

        // When coins are added.
        userViewModel.getCoinsChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean changed) {
                // The coins view is repainted from the cache, so it shows whatever was last
                // stored, including the fingerprint increment below.
                coins.setCoins(Facade.getInstance().cache().getCoins(getContext()));
            }
        });

        // When user authentication status is changed.
        userViewModel.getAuthChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean changed) {
                // A login or logout re-runs the full refresh, because the login button visibility,
                // the picture and the cached values all depend on auth state.
                updateUserData();
            }
        });

        // Add a coin using fingerprint.
        fingerprint.setListener(new UserFingerprintView.Listener() {
            @Override
            public void addCoins() {
                // Adds one coin to the cached count, for example 41 becomes 42. The next call
                // makes the coins observer above show it.
                int coinCount = Facade.getInstance().cache().getCoins(getContext());
                Facade.getInstance().cache().setCoins(getContext(), coinCount + 1);

                // Update UI.
                userViewModel.setCoinsChanged();
                if (AppLoginManager.isUserLoggedIn()) {
                    // The count is re-read from the cache rather than reusing coinCount + 1, so
                    // the cloud receives exactly what was stored. Guests skip this step and keep
                    // coins locally only.
                    coinCount = Facade.getInstance().cache().getCoins(getContext());
                    Facade.getInstance().cloud().updateCoins(getUserId(), coinCount);
                }
            }
        });

        // Render user info.
        userInfo.setInfo(userInfoValue, firstTime);

        // Login using Facebook.
        login.setListener(new UserLoginView.Listener() {
            @Override
            public void onLoginClicked() {
                // Ignores taps while already logged in; updateUserData normally hides this view in
                // that state anyway.
                if (AppLoginManager.isUserLoggedIn()) return;
                loginViewModel.setLoginByFacebookClicked(new AppLoginManager.LoginStatusUpdateListener() {
                    @Override
                    public void onLoginStatusUpdated(AppLoginManager.LoginStatus status) {
                        login.updateLoginStatus(status);
                        // The login view receives every status update, but the auth flag is raised
                        // only on success. That flag re-runs updateUserData here and notifies any
                        // other observer of it.
                        if (status.isSucceeded()) {
                            userViewModel.setAuthChanged();
                        }
                    }
                });
            }
        });

        // Open more screen.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.setUserMoreClicked();
            }
        });

        // Exit user screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Copies persisted user state from the cache into the views. It runs once at setup and again
     * on every authentication change. Rank lookups are started here and complete later.
     */
    private void updateUserData() {

        if (AppLoginManager.isUserLoggedIn()) {
            login.setVisibility(View.GONE);
        } else {
            login.setVisibility(View.VISIBLE);
        }

        // Init character.
        user.setCharacter(Character.get(Facade.getInstance().cache().getActiveCharacter(getContext())));

        // Init picture.
        if (AppLoginManager.isUserLoggedIn()) {
            user.setPicture(Facade.getInstance().cache().getUserPicture(getContext()));
        } else {
            // Guests get a null picture even if a picture is still cached.
            user.setPicture(null);
        }

        // Init abilities.
        slowMotion.setCount(Facade.getInstance().cache().getSlowMotionAbilityCount(getContext()));

        goldenSquare.setCount(Facade.getInstance().cache().getGoldenSquareAbilityCount(getContext()));

        extraTime.setCount(Facade.getInstance().cache().getExtraTimeAbilityCount(getContext()));

        // Init best clicks & speed.
        int bestClicks = Facade.getInstance().cache().getUserBestClicks(getContext());
        // These two values also decide below whether a rank query is made.
        int bestSpeed = Facade.getInstance().cache().getUserBestSpeed(getContext());

        clicks.setValue(String.valueOf(bestClicks));
        speed.setValue(String.valueOf(bestSpeed));

        // Init user name.
        userName.setUserName(Facade.getInstance().cache().getUserName(getContext()));

        // Init coins.
        coins.setCoins(Facade.getInstance().cache().getCoins(getContext()));

        // Init achievements.
        more.setNotificationVisibility(AchievementHelper.getAchievementCount(getContext()) > 0);

        // Init clicks position.
        if (bestClicks != 0) {
            // The rank is 1 plus the sum of the counts of all score documents returned for clicks
            // greater than the best. For example, documents with counts 3 and 5 give position 9.
            // If no document is returned, the position is 1.
            Facade.getInstance().cloud().getGreaterThanClicks(bestClicks)
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            int result = 1;
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                                Score score = documentSnapshot.toObject(Score.class);
                                result += score.getCount();
                            }
                            clicks.setPosition(result);
                        }
                    });
        } else {
            // A best of 0 skips the cloud query, and -1 is passed as the position.
            clicks.setPosition(-1);
        }

        // Init speed position.
        if (bestSpeed != 0) {
            // Same ranking as for clicks: 1 plus the summed counts of score documents above the
            // best speed.
            Facade.getInstance().cloud().getGreaterThanSpeed(bestSpeed)
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            int result = 1;
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                                Score score = documentSnapshot.toObject(Score.class);
                                result += score.getCount();
                            }
                            speed.setPosition(result);
                        }
                    });
        } else {
            // A best speed of 0 skips the query, and -1 is passed as the position.
            speed.setPosition(-1);
        }
    }
}
