/*
 * Registers one set of activity callbacks on the Application; only resume and pause act, and the
 * rest are empty.
 */
package com.dataeye.cache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows the app's activities: a resume starts a new session when the app was away too long, a pause uploads.
 */
public class LifecycleTracker {

    /**
     * The context's application context must be an Application; each call registers another set of
     * callbacks, so calling twice doubles the work.
     */
    public static void init(Context aContext) {
        ((Application) aContext.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity aActivity) {
                // Runs on every activity resume, including a return from another activity of the
                // same app.
                CacheFactory.refreshTimersIfExpired();
            }

            @Override
            public void onActivityPaused(Activity aActivity) {
                // Runs on every pause, so switching between two activities of the app also calls
                // uploadAsync.
                CacheFactory.uploadAsync(false);
            }

            @Override
            public void onActivityCreated(Activity aActivity, Bundle aSavedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity aActivity) {
            }

            @Override
            public void onActivityStopped(Activity aActivity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity aActivity, Bundle aOutState) {
            }

            @Override
            public void onActivityDestroyed(Activity aActivity) {
            }
        });
    }
}
