package id.co.raltatec.android.social.facebook;

import id.co.raltatec.android.common.TError;

/**
 * Facebook session observer interface
 * 
 * 
 */
public interface IFbSessionObserver {

	/**
	 * Facebook authentication event handler
	 * 
	 * @param aErr
	 *            KErrNone for success login
	 * @param aAccessToken
	 *            access token or authorization code, null on failure
	 */
	public void onAuthenticate(TError aErr, String aAccessToken);
}
