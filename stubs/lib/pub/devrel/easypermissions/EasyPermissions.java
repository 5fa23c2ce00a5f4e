/*
 * Stand-in for pub.devrel.easypermissions (served only as an aar bound to androidx): the members
 * LoginActivity calls, doing the work with Android's own checkSelfPermission and
 * requestPermissions.
 */
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class EasyPermissions {
    public interface PermissionCallbacks {
        /** All the asked permissions were granted. */
        void b(int requestCode);

        /** Some asked permission was denied. */
        void c(int requestCode);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(PermissionRequest request) {
        request.getActivity().requestPermissions(request.getPerms(), request.getRequestCode());
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) continue;
            if (granted) ((PermissionCallbacks) receiver).b(requestCode);
            else ((PermissionCallbacks) receiver).c(requestCode);
        }
    }
}
