// Stand-in for the Facebook SDK's LoginManager (sign-in service). The account it signs in is the
// one given by the system properties fb.token, fb.name and fb.email (set by the start or a test);
// with no fb.token there is no account to sign in and the login reports an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_EMAIL = "email";

    private static LoginManager instance;

    private CallbackManager callbackManager;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String token = data.getStringExtra(EXTRA_TOKEN);
                if (token == null) {
                    callback.onError(new FacebookException("Facebook login failed",
                            new IllegalStateException("No Facebook account: the property fb.token is not set")));
                } else {
                    String userId = String.valueOf(token.hashCode() & Integer.MAX_VALUE);
                    callback.onSuccess(new LoginResult(new AccessToken(token, userId,
                            data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL))));
                }
                return true;
            }
        });
    }

    /**
     * The answer comes later on the main looper, as from the real login screen, to the callback
     * registered by then.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                String token = System.getProperty("fb.token");
                if (token != null && token.length() > 0) {
                    data.putExtra(EXTRA_TOKEN, token);
                    data.putExtra(EXTRA_NAME, System.getProperty("fb.name"));
                    data.putExtra(EXTRA_EMAIL, System.getProperty("fb.email"));
                }
                if (callbackManager != null) {
                    callbackManager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }
}
