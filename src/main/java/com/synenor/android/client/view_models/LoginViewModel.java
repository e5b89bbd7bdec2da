/*
 * Passes login actions from the UI to whichever component observes them. Setting
 * loginByFacebookClicked publishes the listener that will be told of login status updates. Setting
 * userFriendsPermissionRequested publishes the Facebook SDK callback that receives the LoginResult
 * of the permission request. Both use setValue, so they must be called on the main thread.
 */
package com.synenor.android.client.view_models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.synenor.android.client.utils.AppLoginManager;

public class LoginViewModel extends ViewModel {

    private MutableLiveData<AppLoginManager.LoginStatusUpdateListener> loginByFacebookClicked = new MutableLiveData<>();
    private MutableLiveData<FacebookCallback<LoginResult>> userFriendsPermissionRequested = new MutableLiveData<>();

    public MutableLiveData<AppLoginManager.LoginStatusUpdateListener> getLoginByFacebookClicked() {
        return loginByFacebookClicked;
    }

    public void setLoginByFacebookClicked(AppLoginManager.LoginStatusUpdateListener loginByFacebookListener) {
        this.loginByFacebookClicked.setValue(loginByFacebookListener);
    }

    public MutableLiveData<FacebookCallback<LoginResult>> getUserFriendsPermissionRequested() {
        return userFriendsPermissionRequested;
    }

    public void setUserFriendsPermissionRequested(FacebookCallback<LoginResult> callback) {
        this.userFriendsPermissionRequested.setValue(callback);
    }
}
