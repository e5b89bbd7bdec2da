package com.synenor.android.client.ui.top.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.synenor.android.R;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.top.adapters.LeaderboardsAdapter;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.LoginViewModel;
import com.synenor.android.client.view_models.UserViewModel;

/**
 * Leaderboards screen: a clicks tab and a speed tab over the world rankings, or over the friends'
 * rankings once the friends switch is on. Friends need a Facebook login and the user_friends
 * permission; the token granted with it is kept for the friends' pages.
 */
public class LeaderboardsFragment extends BaseFragment {

    private LoginViewModel loginViewModel;
    private UserViewModel userViewModel;

    private ImageButton back;
    private TabLayout tabs;
    private ViewPager2 viewPager;
    private SwitchCompat friends;

    private LeaderboardsAdapter adapter;
    /**
     * Token from the user_friends permission request, null until it was granted.
     */
    private AccessToken accessToken;

    /**
     * Indexed by tab position, in the order LeaderboardsAdapter creates its pages.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.clicks, R.string.speed};

    public static LeaderboardsFragment newInstance() {
        return new LeaderboardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboards, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the same instances are shared with the activity that answers
        // the login and permission requests.
        loginViewModel = new ViewModelProvider(getActivity()).get(LoginViewModel.class);
        userViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        back = findViewById(R.id.back);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        friends = findViewById(R.id.friends);

        adapter = new LeaderboardsAdapter(this);
        viewPager.setAdapter(adapter);
        new TabLayoutMediator(tabs, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setText(TAB_TITLES[position]);
                    }
                }
        ).attach();

        friends.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off rebuilds only when friends' rankings are shown. A
                // callback that unchecks the switch lands here while world mode is still on, so
                // nothing is rebuilt.
                if (!isChecked) {
                    if (adapter.isFacebookMode()) {
                        setFacebookMode(false);
                    }
                } else if (AppLoginManager.isUserLoggedIn()) {
                    // A user who is already logged in goes straight to the permission request.
                    requestUserFriendsPermission();
                } else {
                    loginViewModel.setLoginByFacebookClicked(new AppLoginManager.LoginStatusUpdateListener() {
                        @Override
                        public void onLoginStatusUpdated(AppLoginManager.LoginStatus status) {
                            if (status.isSucceeded()) {
                                // The auth change is announced before asking for user_friends, so
                                // the rest of the app sees the new login.
                                userViewModel.setAuthChanged();
                                requestUserFriendsPermission();
                            } else if (status.isCanceledOrFailed()) {
                                // Unchecking runs the listener again with isChecked false, which
                                // changes nothing because world mode was never left.
                                friends.setChecked(false);
                            }
                        }
                    });
                }
            }
        });

        // Returns to the previous screen.
        back.setOnClickListener(v -> getParentFragmentManager().popBackStack());
    }

    /**
     * The friends' pages read this token for their Graph request.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * MainActivity answers the request with a login for user_friends; the rankings switch to the
     * friends only once it succeeds, otherwise the switch goes back off.
     */
    private void requestUserFriendsPermission() {
        loginViewModel.setUserFriendsPermissionRequested(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Stored before the switch so the friends' pages, created by the new adapter, find
                // the token.
                accessToken = loginResult.getAccessToken();
                setFacebookMode(true);
            }

            @Override
            public void onCancel() {
                friends.setChecked(false);
            }

            @Override
            public void onError(FacebookException error) {
                friends.setChecked(false);
            }
        });
    }

    /**
     * The adapter only applies the mode to pages it creates later, so a fresh adapter replaces the
     * old one; the page of the selected tab stays shown.
     */
    private void setFacebookMode(boolean facebookMode) {
        adapter = new LeaderboardsAdapter(this);
        adapter.setFacebookMode(facebookMode);
        viewPager.setAdapter(adapter);
        // false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(tabs.getSelectedTabPosition(), false);
    }
}
