/*
 * Buffers events in memory and writes them to SQLite in batches: saveEvent queues a row in
 * mPending, and syncState inserts the whole queue under the same lock, so a row saved during a
 * sync waits for the next one. Loads rebuild each row into the subclass named by its type column.
 * The load, delete and history methods take an open database from the caller, who brackets the
 * work with DbHelper.openDatabase and closeDatabase. init must run before any other call, since
 * the static accessors read mInstance.
 */
package com.dataeye.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dataeye.codec.JsonWrapper;
import com.dataeye.model.CustomEvent;
import com.dataeye.model.GameEvent;
import com.dataeye.model.ReportData;
import com.dataeye.model.ResourceEvent;
import com.dataeye.model.TaskEvent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The kit's SQLite cache: the events of each account until a report carries them (saved events wait in memory
 * until syncState writes them), and the reports that failed to upload.
 */
public class CacheManager {
    /** The account id that CacheFactory.saveNoLoginEvent saves under. */
    public static final String NO_LOGIN_ID = "NoLoginAccoundId";
    private static final String KEvents = "events";
    private static final String KHistory = "history";

    private static CacheManager mInstance;
    private final Context mContext;
    private final DbHelper mDbHelper;
    /**
     * Rows waiting for syncState, guarded by the list's own monitor.
     */
    private final List<ContentValues> mPending = new ArrayList<>();

    public static class DbHelper extends SQLiteOpenHelper {
        /**
         * mOpenCount counts opens across all threads; the thread-local count lets closeDatabase
         * ignore a close from a thread that holds no open.
         */
        private int mOpenCount = 0;
        private final ThreadLocal<Integer> mThreadOpenCount = ThreadLocal.withInitial(() -> 0);

        DbHelper(Context aContext, String aAppId) {
            // One database file per app id, at schema version 1.
            super(aContext, "dc_cache_" + aAppId + ".db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase aDb) {
            // type holds the event's simple class name, content its JSON.
            aDb.execSQL("CREATE TABLE " + KEvents + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id TEXT, type TEXT, content TEXT)");
            aDb.execSQL("CREATE TABLE " + KHistory + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, body BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
        }

        public synchronized SQLiteDatabase openDatabase() {
            mOpenCount++;
            mThreadOpenCount.set(mThreadOpenCount.get() + 1);
            return getWritableDatabase();
        }

        /** Closes the database when the last caller that opened it lets it go; a thread's extra close is ignored. */
        public synchronized void closeDatabase(SQLiteDatabase aDb) {
            int threadOpenCount = mThreadOpenCount.get();
            if (threadOpenCount == 0) return;
            mThreadOpenCount.set(threadOpenCount - 1);
            // For example, two threads open (count 2); the first close drops it to 1 and keeps the
            // database open, and the second close shuts it.
            if (--mOpenCount == 0) {
                aDb.close();
            }
        }
    }

    private CacheManager(Context aContext, String aAppId) {
        mContext = aContext;
        mDbHelper = new DbHelper(aContext, aAppId);
    }

    public static synchronized void init(Context aContext, String aAppId) {
        Context context = aContext.getApplicationContext();
        // A second call with the same application context keeps the existing instance, whatever
        // aAppId it passes.
        if (mInstance == null || mInstance.mContext != context) {
            mInstance = new CacheManager(context, aAppId);
        }
    }

    public static CacheManager getInstance() {
        return mInstance;
    }

    public static DbHelper getDbHelper() {
        return mInstance.mDbHelper;
    }

    /** Writes the events saved since the last call into the database. */
    public static void syncState() {
        CacheManager cache = mInstance;
        synchronized (cache.mPending) {
            // Skips opening the database when nothing is queued.
            if (cache.mPending.isEmpty()) return;
            SQLiteDatabase db = cache.mDbHelper.openDatabase();
            try {
                for (ContentValues values : cache.mPending) {
                    db.insert(KEvents, null, values);
                }
                // Cleared only after every row is inserted; if the loop throws, the queue stays
                // for the next call.
                cache.mPending.clear();
            } finally {
                cache.mDbHelper.closeDatabase(db);
            }
        }
    }

    public void saveEvent(String aAccountId, GameEvent aEvent) {
        ContentValues values = new ContentValues();
        values.put("account_id", aAccountId);
        // loadEvents uses this name to choose the class to rebuild.
        values.put("type", aEvent.getClass().getSimpleName());
        values.put("content", aEvent.toJson());
        synchronized (mPending) {
            mPending.add(values);
        }
    }

    public void saveDurationEvent(String aAccountId, CustomEvent aEvent) {
        saveEvent(aAccountId, aEvent);
    }

    private ArrayList<GameEvent> loadEvents(SQLiteDatabase aDb, String aAccountId, String aTypes) {
        ArrayList<GameEvent> events = new ArrayList<>();
        // aTypes is spliced into the SQL as a literal list, so it must be a quoted,
        // comma-separated list like the constants the load methods pass; ORDER BY _id returns
        // events in the order they were saved.
        try (Cursor cursor = aDb.rawQuery("SELECT type, content FROM " + KEvents + " WHERE account_id = ? AND type IN (" + aTypes + ") ORDER BY _id",
                new String[] { aAccountId })) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                // An unrecognized type is rebuilt as a plain GameEvent.
                GameEvent event = type.equals("CustomEvent") ? new CustomEvent() : type.equals("ResourceEvent") ? new ResourceEvent()
                        : type.equals("TaskEvent") ? new TaskEvent() : new GameEvent();
                try {
                    event.fromJson(new JsonWrapper(cursor.getString(1)));
                    events.add(event);
                } catch (JSONException e) {
                    DCLogger.debug("Invoke CacheManager.loadEvents skipped a broken event, reason:" + e.getMessage(), e);
                }
            }
        }
        return events;
    }

    /** The account's game events, custom events included. */
    public ArrayList<GameEvent> loadGameEvents(String aAccountId, SQLiteDatabase aDb) {
        return loadEvents(aDb, aAccountId, "'GameEvent', 'CustomEvent'");
    }

    public ArrayList<GameEvent> loadTaskEvents(String aAccountId, SQLiteDatabase aDb) {
        return loadEvents(aDb, aAccountId, "'TaskEvent'");
    }

    public ArrayList<GameEvent> loadResourceEvents(String aAccountId, SQLiteDatabase aDb) {
        return loadEvents(aDb, aAccountId, "'ResourceEvent'");
    }

    public ArrayList<GameEvent> loadNoLoginResourceEvents(SQLiteDatabase aDb) {
        return loadEvents(aDb, NO_LOGIN_ID, "'ResourceEvent'");
    }

    public ArrayList<GameEvent> loadNoLoginEvents(SQLiteDatabase aDb) {
        return loadEvents(aDb, NO_LOGIN_ID, "'CustomEvent'");
    }

    public void deleteEvents(SQLiteDatabase aDb, String aAccountId) {
        // Removes events of every type for the account; rows still queued in mPending are not in
        // the table yet and survive.
        aDb.delete(KEvents, "account_id = ?", new String[] { aAccountId });
    }

    public void saveHistoryReport(ReportData aReport, SQLiteDatabase aDb) {
        ContentValues values = new ContentValues();
        values.put("body", aReport.toBytes());
        aDb.insert(KHistory, null, values);
    }

    public HashMap<Integer, ReportData> loadHistoryReports(SQLiteDatabase aDb) {
        // A LinkedHashMap keeps the reports in _id order behind the HashMap type.
        HashMap<Integer, ReportData> reports = new LinkedHashMap<>();
        try (Cursor cursor = aDb.query(KHistory, new String[] { "_id", "body" }, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Each report keeps its stored body unchanged, so a retry uploads the same bytes.
                reports.put(cursor.getInt(0), ReportData.fromBytes(cursor.getBlob(1)));
            }
        }
        return reports;
    }

    public void deleteHistoryReport(SQLiteDatabase aDb, Integer aId) {
        // aId is the key from loadHistoryReports.
        aDb.delete(KHistory, "_id = ?", new String[] { String.valueOf(aId) });
    }
}
