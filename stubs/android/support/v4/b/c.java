// Stand-in for the renamed support-library permission checker "c" (ContextCompat's
// checkSelfPermission): hands on to the platform.
package android.support.v4.b;

import android.content.Context;
import android.os.Process;

public class c {

    public static int b(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
