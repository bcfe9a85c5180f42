/*
 * Callback through which JJsonLogFileSender reports a finished send, passing KErrNone on success.
 */
package id.co.raltatec.android.tracker;

import id.co.raltatec.android.common.TError;

public interface MJsonLogFileSenderObserver {
	public void onComplete(JJsonLogFileSender aSender, TError aError);
}
