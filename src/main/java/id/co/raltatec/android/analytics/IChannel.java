/*
 * Contract every analytics channel implements. There are four log overloads, which optionally add
 * a Bundle of parameters and a numeric value to sum. The remaining hooks mirror Activity
 * lifecycle, back-press, instance-state and new-intent callbacks, plus explicit activate and
 * deactivate calls.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IChannel {
    void log(Context context, String eventName);
    void log(Context context, String eventName, Bundle data);
    void log(Context context, String eventName, double valueToSum);
    void log(Context context, String eventName, double valueToSum, Bundle data);

    void onPause(Context context);
    void onResume(Context context);
    void onDestroy(Context context);
    void onStop(Context context);
    void onStart(Context context);
    void onBackPressed(Context context);
    void onSaveInstanceState(Context context, Bundle outState);
    void onRestoreInstanceState(Context context, Bundle savedInstanceState);
    void onNewIntent(Context context, Intent intent);
    void activate(Context context);
    void deactivate(Context context);
}
