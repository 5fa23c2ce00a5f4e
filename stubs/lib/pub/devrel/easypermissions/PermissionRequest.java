/*
 * Stand-in for pub.devrel.easypermissions (served only as an aar bound to androidx): the members
 * LoginActivity calls, doing the work with Android's own checkSelfPermission and
 * requestPermissions.
 */
package pub.devrel.easypermissions;

import android.app.Activity;

public final class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] perms;

    private PermissionRequest(Activity activity, int requestCode, String[] perms) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.perms = perms;
    }

    Activity getActivity() { return activity; }
    int getRequestCode() { return requestCode; }
    String[] getPerms() { return perms; }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] perms;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        /** The system's own permission dialog is shown; the texts are not used. */
        public Builder setRationale(String rationale) { return this; }
        /**
         * In the library these texts label the buttons of the rationale dialog shown before asking
         * again.
         */
        public Builder setNegativeButtonText(String text) { return this; }
        public Builder setPositiveButtonText(String text) { return this; }

        public PermissionRequest build() {
            return new PermissionRequest(activity, requestCode, perms);
        }
    }
}
