/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here): only the members
 * RegistraUtenteActivity and FacebookLoginActivity call. There is no Facebook account, so every
 * login ends in onError.
 */
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
