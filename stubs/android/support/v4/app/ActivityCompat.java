/*
 * Stand-in for android.support.v4.app.ActivityCompat of the Android Support Library (support-v4),
 * whose requestPermissions the support-v4 r7 on Maven Central lacks. It hands the request on to
 * the framework's Activity.requestPermissions.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity aActivity, String[] aPermissions, int aRequestCode) {
        aActivity.requestPermissions(aPermissions, aRequestCode);
    }
}
