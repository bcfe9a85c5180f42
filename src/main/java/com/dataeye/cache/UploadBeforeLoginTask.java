package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Uploads the report of what happened before a login (the no-login events).
 */
public class UploadBeforeLoginTask implements Runnable {

    @Override
    public void run() {
        // Holds the database open for the whole upload and closes it even if the upload throws.
        SQLiteDatabase db = CacheManager.getDbHelper().openDatabase();
        try {
            CacheFactory.uploadBeforeLogin(db);
        } finally {
            CacheManager.getDbHelper().closeDatabase(db);
        }
    }
}
