// Stand-in for the Facebook SDK's LoginManager (sign-in service). The account it signs in is the
// one given by the system properties fb.token, fb.name and fb.email (set by the start or a test);
// with no fb.token there is no account to sign in and the login reports an error.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The answer comes later on the main looper, as from the real login screen, to the callback
     * registered by then.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = System.getProperty("fb.token");
                if (callback == null) {
                    return;
                }
                if (token == null || token.length() == 0) {
                    callback.onError(new FacebookException("Facebook login failed",
                            new IllegalStateException("No Facebook account: the property fb.token is not set")));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(token,
                            System.getProperty("fb.name"), System.getProperty("fb.email"))));
                }
            }
        });
    }
}
