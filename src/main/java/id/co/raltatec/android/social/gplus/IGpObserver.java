/*
 * Callback for Google sign-in outcome: error code plus token, or null.
 */
package id.co.raltatec.android.social.gplus;

import id.co.raltatec.android.common.TError;

public interface IGpObserver {

	public void onAuthenticate(TError aError, String aAccessToken);
}
