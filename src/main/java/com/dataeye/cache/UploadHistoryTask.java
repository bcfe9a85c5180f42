package com.dataeye.cache;

/**
 * Uploads the reports kept from failed uploads.
 */
public class UploadHistoryTask implements Runnable {

    @Override
    public void run() {
        // Runs with no account or network check of its own.
        CacheFactory.uploadHistoryData();
    }
}
