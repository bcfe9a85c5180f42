package com.dataeye.cache;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * Keeps the latest records of the kit's network calls until the next report carries them (INVOKELOG).
 */
public class InvokeRecorder {
    private static final int KMaxRecords = 20;
    private static final LinkedList<String> mRecords = new LinkedList<>();

    public static synchronized void record(String aRecord) {
        mRecords.add(aRecord);
        // Keeps only the 20 newest records; the 21st pushes out the oldest.
        if (mRecords.size() > KMaxRecords) mRecords.removeFirst();
    }

    public static synchronized String getLog() {
        // Reading empties the log, so each record reaches one report only. An empty log gives "".
        String log = TextUtils.join(";", mRecords);
        mRecords.clear();
        return log;
    }
}
