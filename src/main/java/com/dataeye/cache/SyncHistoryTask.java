package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.AccountInfo;

/**
 * On an account switch: keeps the old account's report (its session up to the logout) as a history report,
 * drops its cached events, then uploads the history reports.
 */
public class SyncHistoryTask implements Runnable {
    private final AccountInfo mOldAccount;
    private final long mLogoutDateTime;

    public SyncHistoryTask(AccountInfo aOldAccount, long aLogoutDateTime) {
        mOldAccount = aOldAccount;
        mLogoutDateTime = aLogoutDateTime;
    }

    @Override
    public void run() {
        // One connection serves the build, delete and upload, so the helper stays open for the
        // whole run.
        SQLiteDatabase db = CacheManager.getDbHelper().openDatabase();
        try {
            // Saved before the delete because the report is built from the events about to be
            // dropped.
            CacheManager.getInstance().saveHistoryReport(CacheFactory.buildReport(mOldAccount, mLogoutDateTime, db, false, false), db);
            CacheManager.getInstance().deleteEvents(db, mOldAccount.accountId);
            // Uploads this history report together with any earlier ones.
            CacheFactory.uploadCachedReports(db);
        } finally {
            CacheManager.getDbHelper().closeDatabase(db);
        }
    }
}
