// Stand-in for Google Play services' ResultCallback (play-services-base): receives the Result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R aResult);
}
