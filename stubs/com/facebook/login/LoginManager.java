// Stand-in for the Facebook SDK's LoginManager. Logging in signs in the local account of
// stubs/com/facebook/account.json without any dialog and answers the registered callback on the
// main thread. The token is "token-" followed by the account id, so it identifies the account.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalAccounts;

import java.util.Collection;

public class LoginManager {

    private enum Outcome { SUCCESS, CANCEL, ERROR }

    private static final LoginManager instance = new LoginManager();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static String accountId;
    private static Outcome nextOutcome = Outcome.SUCCESS;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * For tests: the account that signs in from now on. Null goes back to the data file's local
     * account.
     */
    public static void useAccount(String id) {
        accountId = id;
    }

    /**
     * For tests: the next login is canceled, as if the user closed the dialog.
     */
    public static void cancelNextLogin() {
        nextOutcome = Outcome.CANCEL;
    }

    /**
     * For tests: the next login fails with a FacebookException.
     */
    public static void failNextLogin() {
        nextOutcome = Outcome.ERROR;
    }

    /**
     * The latest registration wins.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is not used; in the SDK the result comes back through its
        // onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity and the permissions are not used, and no permission is asked for.
        final Outcome outcome = nextOutcome;
        nextOutcome = Outcome.SUCCESS;
        final String id = accountId != null ? accountId : LocalAccounts.localId();
        mainHandler.post(() -> {
            if (outcome == Outcome.CANCEL) {
                callback.onCancel();
            } else if (outcome == Outcome.ERROR) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                callback.onSuccess(new LoginResult(new AccessToken("token-" + id, id)));
            }
        });
    }

    /**
     * The stand-in keeps no session of its own, so there is nothing to end.
     */
    public void logOut() {
    }
}
