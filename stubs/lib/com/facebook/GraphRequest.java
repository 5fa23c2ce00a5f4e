/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here): only the members
 * RegistraUtenteActivity and FacebookLoginActivity call. There is no Facebook account, so every
 * login ends in onError.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * The token is ignored here, while the SDK uses it to ask for that user's profile.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Without an account there is no profile: the callback gets an error. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(null, new GraphResponse(new FacebookException("No Facebook account")));
            }
        });
    }
}
