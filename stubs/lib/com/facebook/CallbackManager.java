/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here): only the members
 * RegistraUtenteActivity and FacebookLoginActivity call. There is no Facebook account, so every
 * login ends in onError.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** No login activity is ever started, so no result belongs to it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here, while the SDK's manager hands login results to the registered
        // callbacks.
        return false;
    }
}
