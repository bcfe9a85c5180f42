package com.dataeye.cache;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the kit's online configuration parameters (a JSON object of strings), kept in the app's preferences.
 */
public class ConfigParamsLoader {
    private static final String KParamsKey = "DC_CONFIG_PARAMS";
    /**
     * Every read and write of this map happens under the ConfigParamsLoader class monitor.
     */
    private static final Map<String, String> mParams = new HashMap<>();
    private static ConfigUpdateListener mListener;

    public static synchronized void init() {
        // Drops only the loaded values; the saved set in preferences stays.
        mParams.clear();
    }

    public static void setListener(ConfigUpdateListener aListener) {
        mListener = aListener;
    }

    /**
     * Loads the saved parameters when aFromCache, then aParamsJson (when given), which replaces and is saved as
     * the new set; tells the listener.
     */
    public static void load(boolean aFromCache, String aParamsJson) {
        synchronized (ConfigParamsLoader.class) {
            if (aFromCache) {
                // Merged over whatever is already loaded. A stored empty string adds nothing.
                put(PrefStore.getString(KParamsKey, ""));
            }
            if (aParamsJson != null) {
                // New parameters replace the whole set, so keys absent from aParamsJson disappear.
                mParams.clear();
                put(aParamsJson);
                PrefStore.putString(KParamsKey, aParamsJson);
            }
        }
        // Called outside the lock, so the listener can read parameters. It runs even when nothing
        // was loaded.
        if (mListener != null) {
            mListener.onConfigParamsUpdated();
        }
    }

    private static void put(String aJson) {
        if (TextUtils.isEmpty(aJson)) return;
        try {
            JSONObject params = new JSONObject(aJson);
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers and booleans into text, e.g. 5 becomes "5".
                mParams.put(key, params.optString(key));
            }
        } catch (JSONException e) {
            // Malformed JSON fails before any key is read, so it adds nothing and is only logged.
            DCLogger.debug("Invoke ConfigParamsLoader.load error, reason:" + e.getMessage(), e);
        }
    }

    public static synchronized String getParameter(String aKey, String aDefault) {
        String value = mParams.get(aKey);
        return value == null ? aDefault : value;
    }
}
