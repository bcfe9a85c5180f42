package com.dataeye.cache;

/**
 * Applies the online configuration parameters once they are loaded: the upload host list takes its extra hosts.
 */
public class ConfigUpdateListener {

    /**
     * Runs on the thread that called load, after the parameters lock is released.
     */
    public void onConfigParamsUpdated() {
        CacheFactory.initHostList();
    }
}
