package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.AccountInfo;

/**
 * Uploads the current account's report (or, for a device activation, the activation alone), then the reports
 * kept from failed uploads. The account's cached events are dropped once a report has carried them.
 */
public class UploadTask implements Runnable {
    private final boolean mDeviceActive;

    public UploadTask(boolean aDeviceActive) {
        mDeviceActive = aDeviceActive;
    }

    @Override
    public void run() {
        AccountInfo account = AccountManager.getCurrentAccount();
        // With no account or no network nothing is built, so the cached events stay for a later
        // run.
        if (account == null || !CommonUtils.isNetworkConnected(CacheFactory.getContext())) {
            return;
        }
        SQLiteDatabase db = CacheManager.getDbHelper().openDatabase();
        try {
            if (CacheFactory.uploadAccountData(account, db, mDeviceActive)) {
                // Timers reset only after a successful upload.
                CacheFactory.resetSessionTimers();
            }
            // Runs whether or not the upload succeeded.
            CacheManager.getInstance().deleteEvents(db, account.accountId);
            CacheFactory.uploadCachedReports(db);
        } finally {
            CacheManager.getDbHelper().closeDatabase(db);
        }
    }
}
