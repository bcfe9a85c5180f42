/*
 * Parses a JSON string once at construction and reads fields leniently, returning defaults instead
 * of throwing.
 */
package com.dataeye.codec;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the fields of a stored event's JSON.
 */
public class JsonWrapper {
    private final JSONObject mJson;

    public JsonWrapper(String aJson) throws JSONException {
        // Only the constructor throws; a malformed string fails here.
        mJson = new JSONObject(aJson);
    }

    public String getString(String aKey) {
        // Null when the key is missing.
        return mJson.optString(aKey, null);
    }

    public int getInt(String aKey) {
        // 0 when the key is missing or not a number.
        return mJson.optInt(aKey);
    }

    public Map<String, String> getMap(String aKey) {
        JSONObject object = mJson.optJSONObject(aKey);
        // A missing key gives null, not an empty map.
        if (object == null) return null;
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }
}
