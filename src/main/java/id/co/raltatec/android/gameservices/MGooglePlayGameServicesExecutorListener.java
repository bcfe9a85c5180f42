package id.co.raltatec.android.gameservices;

import id.co.raltatec.android.common.TError;

/**
 * Google Play Game Services sign-in events of GooglePlayGameServicesExecutor.
 */
public interface MGooglePlayGameServicesExecutorListener {

	/**
	 * @param aError
	 *            KErrNone when the player is signed in
	 * @param aRequestCode
	 *            GooglePlayGameServicesExecutor.KRcSignInForAchievements (9002) when a sign-in started to show the
	 *            achievements succeeded, so the caller opens them; KRcSignIn (9001) otherwise
	 * @param aMessage
	 *            the player's account name, or what went wrong
	 */
	public void onSignedIn(TError aError, int aRequestCode, String aMessage);

	/**
	 * Called after every signOut(), always with KErrNone.
	 */
	public void onSignedOut(TError aError);
}
