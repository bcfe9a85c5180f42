// Stand-in for Google Play services' PendingResult (play-services-base): the stand-in APIs answer at once, so the
// result is there when the callback is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R aResult) {
        mResult = aResult;
    }

    public void setResultCallback(ResultCallback<? super R> aCallback) {
        aCallback.onResult(mResult);
    }
}
