// Stand-in for the renamed support-library "b" (ActivityCompat): permission requests and the
// rationale query hand on to the platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class b {

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
