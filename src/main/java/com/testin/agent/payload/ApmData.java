/*
 * Holds two lists of JSON record texts and renders them as one JSON object with an "http" array
 * and a "method" array. Each record text is parsed into a JSONObject on the way out, so a record
 * that is not a JSON object makes toJson throw JSONException.
 */
package com.testin.agent.payload;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An APM payload's records, sorted into HTTP (URL) records and method records.
 */
public class ApmData {
    private List<String> mHttpRecords;
    private List<String> mMethodRecords;

    public void setHttpRecords(List<String> aRecords) {
        mHttpRecords = aRecords;
    }

    public void setMethodRecords(List<String> aRecords) {
        mMethodRecords = aRecords;
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("http", toArray(mHttpRecords));
        json.put("method", toArray(mMethodRecords));
        return json.toString();
    }

    private static JSONArray toArray(List<String> aRecords) throws JSONException {
        JSONArray array = new JSONArray();
        // A list never set stays null and gives an empty array, not a missing key.
        if (aRecords != null) {
            for (String record : aRecords) {
                array.put(new JSONObject(record));
            }
        }
        return array;
    }
}
