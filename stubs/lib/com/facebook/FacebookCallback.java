/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here): only the members
 * RegistraUtenteActivity and FacebookLoginActivity call. There is no Facebook account, so every
 * login ends in onError.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
