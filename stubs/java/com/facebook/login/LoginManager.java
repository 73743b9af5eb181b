// Stand-in for the Facebook SDK's LoginManager: signs in the account a run or test set with setAccount (or reports setError); no network.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static AccessToken account;
    private static FacebookException error;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The account the next login signs in (id null: none, the login is cancelled); signs out the current one. */
    public static void setAccount(String id, String name, String email) {
        account = id == null ? null : new AccessToken(id, name, email);
        error = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /** Makes the next logins report this error instead (null: none). */
    public static void setError(FacebookException e) {
        error = e;
    }

    /**
     * The callback manager is ignored, since results never pass through it here; the SDK routes a
     * login's result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Reports the result at once, inside this call, with no login screen; the SDK opens a login
     * activity and reports the result later.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // With no registered callback the call does nothing.
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onError(error);
        } else if (account == null) {
            callback.onCancel();
        } else {
            // The token is made current before onSuccess, so the callback can already read it
            // through getCurrentAccessToken.
            AccessToken.setCurrentAccessToken(account);
            callback.onSuccess(new LoginResult(account));
        }
    }
}
