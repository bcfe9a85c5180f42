/*
 * Stand-in for Google's AdWords conversion tracking SDK
 * (com.google.ads.conversiontracking.AdWordsConversionReporter), an ad service that is not served as
 * a jar. Only the member that GAnalyticsLogChannel calls; it reports nothing anywhere and records
 * each conversion it was sent, for a run to read back.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    private static final List<String> sReports = new ArrayList<String>();

    public static void reportWithConversionId(Context aContext, String aConversionId, String aLabel,
            String aValue, boolean aIsRepeatable) {
        sReports.add(aConversionId + "/" + aLabel + " value=" + aValue + " repeatable=" + aIsRepeatable);
    }

    /** Read-back: each conversion reported, as "id/label value=... repeatable=...", oldest first. */
    public static List<String> getReports() {
        return sReports;
    }
}
