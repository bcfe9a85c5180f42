/*
 * Stand-in for android.support.v4.app.FragmentActivity of the Android Support Library (support-v4):
 * an Activity whose support fragment manager is the framework's own fragment manager, the one that
 * holds the Fragment stand-ins.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
