/*
 * Drives Facebook sign-in and sign-out and reports the result to an IFbSessionObserver, storing
 * tokens through JFbSharedPreferencesManager. Login refreshes a current unexpired token. It falls
 * back to doLogin when the token is missing or expired, or when the refresh fails. doLogin logs
 * out first, registers a fresh CallbackManager and starts the read-permission login. The host
 * Activity must forward its results to onActivityResult, which sends request codes 999 and 998 to
 * the Account Kit branch and every other code to the stored CallbackManager.
 */
package id.co.raltatec.android.social.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.util.Arrays;

public class NFbUtils {

	private static IFbSessionObserver mObserver = null;
	/**
	 * Replaced on every doLogin, so only the latest login's callbacks receive forwarded results;
	 * onActivityResult skips forwarding while it is null.
	 */
	private static CallbackManager callbackmanager = null;
	private static boolean mLoggedIn = false;

	public static void Login(final Activity aActivity, final IFbSessionObserver aObserver) {

		NLog.d("NFbUtils", "login()");

		// The SDK must be initialised before AccessToken is queried below.
		if (FacebookSdk.isInitialized() == false)
			FacebookSdk.sdkInitialize(aActivity);

		// A token that exists and has not expired is refreshed instead of starting a new login.
		if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() == true) {

			doLogin(aActivity, aObserver);

		} else {

			NLog.d("NFbUtils", "AccessToken already exist. Refreshing access token");
			AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

				public void OnTokenRefreshed(AccessToken accessToken) {

					NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.OnTokenRefreshed");
					// The token is read from the current AccessToken, not from the callback
					// argument.
					final String accTkn = AccessToken.getCurrentAccessToken().getToken();
					NLog.d("NFbUtils", "accessToken refreshed");
					JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accTkn);
					mLoggedIn = true;
					aObserver.onAuthenticate(TError.KErrNone, accTkn);

				}

				public void OnTokenRefreshFailed(FacebookException exception) {

					NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.OnTokenRefreshFailed");
					NLog.d("NFbUtils", exception.getMessage());
					NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.retryLogin");
					// A failed refresh falls back to a full login, which first logs out and clears
					// the stored token.
					doLogin(aActivity, aObserver);
					
				}
			});
		}
	}
	
	private static void doLogin(final Activity aActivity, final IFbSessionObserver aObserver) {
		
		NLog.d("NFbUtils", "Going to do normal facebook login.");
		// Logging out first clears any stale session and stored token, so the new login starts
		// from nothing.
		NFbUtils.Logout(aActivity);
		
		// A new manager per login; the previous one is no longer reachable, so results reach only
		// the callbacks registered here.
		callbackmanager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					NLog.d("NFbUtils", "Login.FacebookCallback.onSuccess");
					final String accessToken = loginResult.getAccessToken().getToken();
					NLog.d("NFbUtils", "accessToken received");
					JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accessToken);
					aObserver.onAuthenticate(TError.KErrNone, accessToken);
					mLoggedIn = true;
				}

				@Override
				public void onCancel() {
					// Cancel and error paths save nothing and leave mLoggedIn unchanged, reporting
					// a null token.
					NLog.d("NFbUtils", "Login.FacebookCallback.onCancel");
					aObserver.onAuthenticate(TError.KErrCancel, null);
				}

				@Override
				public void onError(FacebookException error) {
					NLog.d("NFbUtils", "Login.FacebookCallback.onError");
					NLog.d("NFbUtils", error.getMessage());
					aObserver.onAuthenticate(TError.KErrGeneral, null);
				}
			});

		// The login outcome comes back through the Activity result, which must be passed to
		// onActivityResult so callbackmanager can dispatch to the callbacks above.
		LoginManager.getInstance().logInWithReadPermissions(aActivity,
				Arrays.asList("email", "user_photos", "public_profile"));
	}

	public static void Logout(Activity aActivity) {

		if (FacebookSdk.isInitialized() == false) {
			FacebookSdk.sdkInitialize(aActivity);
		}

		// With no current token, the stored token and mLoggedIn are left as they are.
		if (AccessToken.getCurrentAccessToken() == null) {
			NLog.d("NFbUtils", "Facebook already logged out.");
		} else {
			NLog.d("NFbUtils", "Facebook is going to be logged out.");
			LoginManager.getInstance().logOut();
			JFbSharedPreferencesManager.getInstance(aActivity).clearAccessToken();
			mLoggedIn = false;
		}
	}

	public static void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {

		NLog.d("NFbUtils", "onActivityResult()");
		// Codes 999 and 998 carry an Account Kit result, read from the extra below, and only when
		// mObserver is set.
		if (aRequestCode == 999 || aRequestCode == 998) {
			if (mObserver != null) {
				final AccountKitLoginResult loginResult = aData.getParcelableExtra("account_kit_log_in_result");

				// Checked in order: error, then cancel, then a non-empty authorization code. For
				// example, a result with no error, not cancelled and an empty code reaches the
				// last branch and reports KErrGeneral.
				if (loginResult.getError() != null) {
					mObserver.onAuthenticate(TError.KErrGeneral, null);
				} else if (loginResult.wasCancelled()) {
					mObserver.onAuthenticate(TError.KErrCancel, null);
				} else if (loginResult.getAuthorizationCode() != null && !loginResult.getAuthorizationCode().isEmpty()) {
					mObserver.onAuthenticate(TError.KErrNone, loginResult.getAuthorizationCode());
				} else {
					NLog.d("NFbUtils", "authorizationCode: null");
					mObserver.onAuthenticate(TError.KErrGeneral, null);
				}
			}
		} else {
			if (callbackmanager != null)
				callbackmanager.onActivityResult(aRequestCode, aResultCode, aData);
		}
	}
}
