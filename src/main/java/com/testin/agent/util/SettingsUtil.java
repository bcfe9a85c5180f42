package com.testin.agent.util;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;

/**
 * The agent's settings, read from the application's manifest meta-data.
 */
public final class SettingsUtil {
    /** How many upload tries a stored record gets before it is dropped, unless the manifest says otherwise. */
    private static final int KDefaultMaxUploadCount = 5;

    /**
     * The manifest key TESTIN_MAX_UPLOAD_COUNT overrides the default of 5 when present.
     */
    public static int getMaxUploadCount(Context aContext) {
        return ManifestReader.getInt(aContext, "TESTIN_MAX_UPLOAD_COUNT", KDefaultMaxUploadCount);
    }
}
