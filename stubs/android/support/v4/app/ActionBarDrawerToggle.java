/*
 * Stand-in for android.support.v4.app.ActionBarDrawerToggle of the Android Support Library (support-v4),
 * which the support-v4 r7 on Maven Central lacks. It is the drawer listener that callers override;
 * the SDK's screens have no action bar, so there is no indicator to update.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    public ActionBarDrawerToggle(Activity aActivity, DrawerLayout aDrawerLayout, int aDrawerImageRes,
                                 int aOpenDrawerContentDescRes, int aCloseDrawerContentDescRes) {
    }

    @Override
    public void onDrawerOpened(View aDrawerView) {
    }

    @Override
    public void onDrawerClosed(View aDrawerView) {
    }
}
