/*
 * Stores analytics state in a private preferences file named after the package. The file holds
 * user attributes keyed by UserAttributes strings, a first-install marker and a mission start
 * timestamp. One lazily created instance keeps the first non-null Context it receives. Every
 * method reopens the file by name with mode 0.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import id.co.raltatec.android.common.NLog;

public class SharedPreferenceManager {
    /**
     * Created on the first getInstance call that passes a non-null context, then reused. Contexts
     * passed on later calls are ignored.
     */
    private static SharedPreferenceManager instance = null;
    private Context mContext = null;

    private SharedPreferenceManager(Context context) {
        mContext = context;
    }

    public static SharedPreferenceManager getInstance(Context context) {
        // A null context returns null even when an instance already exists, so callers must
        // null-check the result.
        if (context == null) {
            return null;
        }

        if (instance == null)  {
            instance = new SharedPreferenceManager(context);
        }
        return instance;
    }

    public Bundle getUserAttributes() {
        NLog.d(SharedPreferenceManager.class.getSimpleName(), "getUserAttributes() Called");
        SharedPreferences pref = mContext.getSharedPreferences("id.co.raltatec.android.analytics", 0);
        Bundle userAttributesBundle = new Bundle();
        for (UserAttributes val : UserAttributes.values()) {
            // Only keys present in the file are copied, so an attribute that was never saved stays
            // absent from the bundle instead of appearing as an empty string.
            if (pref.contains(val.toString())) {
                userAttributesBundle.putString(val.toString(), pref.getString(val.toString(), ""));
            }
        }

        NLog.d(SharedPreferenceManager.class.getSimpleName(),
                String.format("setUserAttribute: id: %s,  user_name: %s, email: %s, product_id: %s",
                        userAttributesBundle.getString(UserAttributes.USER_ID.toString(), null),
                        userAttributesBundle.getString(UserAttributes.USER_NAME.toString(), null),
                        userAttributesBundle.getString(UserAttributes.USER_EMAIL.toString(), null),
                        userAttributesBundle.getString(UserAttributes.PRODUCT_ID.toString(), null))
        );

        return userAttributesBundle;
    }

    public void saveUserAttributes(Bundle userAttributeBundle) {
        NLog.d(SharedPreferenceManager.class.getSimpleName(), "saveUserAttributes(userAttributeBundle) Called");
        SharedPreferences pref = mContext.getSharedPreferences("id.co.raltatec.android.analytics", 0);
        SharedPreferences.Editor edit = pref.edit();
        for (UserAttributes val : UserAttributes.values()) {
            // This merges with what is already stored: attributes missing from the bundle keep
            // their old values. Bundle.getString returns the "" default for a null or non-String
            // value, so such entries are stored as empty strings.
            if (userAttributeBundle.containsKey(val.toString())) {
                edit.putString(val.toString(), userAttributeBundle.getString(val.toString(), ""));
            }
        }
        // apply writes asynchronously, while removeUserAttributes uses commit, which blocks until
        // the write finishes.
        edit.apply();
    }

    public void removeUserAttributes() {
        NLog.d(SharedPreferenceManager.class.getSimpleName(), "removeUserAttributes() Called");
        SharedPreferences pref = mContext.getSharedPreferences("id.co.raltatec.android.analytics", 0);
        SharedPreferences.Editor edit = pref.edit();
        for (UserAttributes val : UserAttributes.values()) {
            // All nine attribute keys are removed whether or not they were set. INSTALLED_KEY and
            // MISSION_TIMESTAMP are left untouched.
            edit.remove(val.toString());
        }
        edit.commit();
    }

    public boolean isFirstInstall() {
        NLog.d(SharedPreferenceManager.class.getSimpleName(), "isFirstInstall() Called");

        final SharedPreferences settings = mContext.getSharedPreferences("id.co.raltatec.android.analytics", 0);
        boolean isFirstInstall;
        // Reading also writes. The first call returns true and stores the marker, so every later
        // call returns false, including a second call in the same run.
        if (!settings.contains("INSTALLED_KEY")) {
            isFirstInstall = true;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("INSTALLED_KEY", "INSTALLED_KEY");
            editor.apply();
        } else {
            isFirstInstall = false;
        }

        return isFirstInstall;
    }

    public void saveMissionStart(long timestamp) {
        NLog.d(SharedPreferenceManager.class.getSimpleName(), "saveMissionStart(timestamp) Called");
        SharedPreferences pref = mContext.getSharedPreferences("id.co.raltatec.android.analytics", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("MISSION_TIMESTAMP", timestamp);
        editor.apply();
    }

    public long loadMissionStart() {
        NLog.d(SharedPreferenceManager.class.getSimpleName(), "loadMissionStart() Called");
        final SharedPreferences pref = mContext.getSharedPreferences("id.co.raltatec.android.analytics", 0);
        // Returns -1 when no mission start has been saved.
        return pref.getLong("MISSION_TIMESTAMP", -1L);
    }
}
