/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here): only the members
 * RegistraUtenteActivity and FacebookLoginActivity call. There is no Facebook account, so every
 * login ends in onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * The callback manager is ignored here, while in the SDK the login result reaches the callback
     * through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Reports the failure after this call returns, to the callback registered by then. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) callback.onError(new FacebookException("No Facebook account"));
            }
        });
    }
}
