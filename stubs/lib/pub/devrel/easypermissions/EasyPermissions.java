/*
 * Stand-in for pub.devrel.easypermissions (served only as an aar bound to androidx): the members
 * LoginActivity calls, doing the work with Android's own checkSelfPermission and
 * requestPermissions.
 */
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
    public interface PermissionCallbacks {
        /** All the asked permissions were granted. */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /** Some asked permission was denied. */
        void onPermissionsDenied(int requestCode, List<String> perms);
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
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) continue;
            // Only one callback runs here, while the library calls both, each with its non-empty
            // list.
            if (grantResults.length > 0 && denied.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            else ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
        }
    }
}
