/*
 * Stand-in for Chartboost's Android SDK (com.chartboost.sdk.Chartboost), an ad service that is not
 * served as a jar. Only the members that ChartBoostLogChannel calls; it shows no ads and records
 * what it was sent, for a run to read back.
 */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    private static String sAppId;
    private static String sAppSignature;
    private static final List<String> sCalls = new ArrayList<String>();

    public static void startWithAppId(Activity aActivity, String aAppId, String aAppSignature) {
        sAppId = aAppId;
        sAppSignature = aAppSignature;
        sCalls.add("startWithAppId");
    }

    public static void onStart(Activity aActivity) {
        sCalls.add("onStart");
    }

    public static void onResume(Activity aActivity) {
        sCalls.add("onResume");
    }

    public static void onPause(Activity aActivity) {
        sCalls.add("onPause");
    }

    public static void onStop(Activity aActivity) {
        sCalls.add("onStop");
    }

    public static void onDestroy(Activity aActivity) {
        sCalls.add("onDestroy");
    }

    /** Read-back: the app id and signature that the SDK was started with. */
    public static String getAppId() {
        return sAppId;
    }

    public static String getAppSignature() {
        return sAppSignature;
    }

    /** Read-back: the names of the members called, oldest first. */
    public static List<String> getCalls() {
        return sCalls;
    }
}
