/*
 * onCreate initialises the SDK, registers the login callback and starts the read-permission login
 * for the public profile and e-mail address. The SDK's screen reports back through
 * onActivityResult, which hands the result to the callback manager so that one of the three
 * callbacks runs.
 */
package it.nbf.ipermediacliente;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import it.nbf.menu.MenuActivity;

import java.util.Arrays;

/**
 * Login with Facebook, started from LoginActivity. Whatever the outcome, it returns to
 * LoginActivity; a failure is shown there through ERRDESCR.
 */
public class FacebookLoginActivity extends MenuActivity {
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the callback manager and LoginManager are used, as the SDK needs it first.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success and cancel both go back with an empty error; only onError passes the
                // generic operation error.
                backToLogin("");
            }

            @Override
            public void onCancel() {
                backToLogin("");
            }

            @Override
            public void onError(FacebookException error) {
                backToLogin(getString(R.string.lbl_erroreope));
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void backToLogin(String error) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("ERRDESCR", error);
        // finish before startActivity drops this screen from the back stack.
        finish();
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
