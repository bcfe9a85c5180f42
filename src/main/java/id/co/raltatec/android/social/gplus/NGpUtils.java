/*
 * Signs in to Google through a GoogleApiClient with the Plus API, fetches an OAuth token for the
 * account and reports it to an IGpObserver. login stores the Activity and observer in static
 * fields, replaces any earlier client and connects. onConnected reads the account name and fetches
 * the token on an AsyncTask. onConnectionFailed hands the failure's resolution intent to
 * resolveSignInError. Because all state is static, a second login replaces the first one's
 * activity, observer and client.
 */
package id.co.raltatec.android.social.gplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.IOException;

@SuppressLint("NewApi")
public class NGpUtils {

	/**
	 * Set by login. It is used for the token call, launching resolution intents and showing the
	 * error dialog, so callbacks need login to have run first.
	 */
	private static Activity mActivity;
	private static String TAG = "NGpUtils";
	/**
	 * Takes 0, 1 or 2 as marked at the assignments below; onConnectionFailed reads 2 to tell
	 * whether a resolution is already under way.
	 */
	private static int mSignInProgress;
	/**
	 * Both set only when a failure arrives while no resolution is in progress; later failures
	 * reuse them.
	 */
	private static PendingIntent mSignInIntent;
	private static int mSignInError;
	private static GoogleApiClient mGoogleApiClient;
	private static IGpObserver observer;

	private static String SCOPE_BASE = "oauth2:server:client_id:";
	private static String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
	private static String SCOPE = SCOPE_BASE + CLIENT_ID; 
	
	private static boolean mLoggedIn = false;

	@SuppressLint("NewApi")
	public static GoogleApiClient login(Activity activity,
			IGpObserver obsr) {

		NLog.d(TAG, "start login...");
		mActivity = activity;
		observer = obsr;
		// The previous client is disconnected before being replaced, so only one connection is
		// held.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		mGoogleApiClient = buildGoogleApiClient(mActivity);
		mGoogleApiClient.connect();

		return mGoogleApiClient;
	}

	private static GoogleApiClient buildGoogleApiClient(Activity act) {

		return new GoogleApiClient.Builder(act)
				.addConnectionCallbacks(
						new GoogleApiClient.ConnectionCallbacks() {

							@Override
							public void onConnectionSuspended(
									int cause) {
								NLog.i(TAG, "onConnectionSuspended: "
										+ cause);
							}

							@Override
							public void onConnected(
									Bundle connectionHint) {
								NLog.i(TAG, "onConnected");
								// The callbacks read the static mGoogleApiClient, not the built
								// instance, so they act on whichever client is current.
								Person currentUser = Plus.PeopleApi
										.getCurrentPerson(mGoogleApiClient);
								String email = Plus.AccountApi
										.getAccountName(mGoogleApiClient);
								if (currentUser != null) {
									NLog.i(TAG,
											"onConnected: Display Name = "
													+ currentUser
															.getDisplayName());
									NLog.i(TAG,
											"onConnected: Email = "
													+ email);

									// get access auth
									getAndUseAuthTokenInAsyncTask(email);
									// mLoggedIn becomes true before the token is known;
									// onPostExecute sets it back to false if the token fetch
									// fails.
									mSignInProgress = 0; // State.DEFAULT
									mLoggedIn = true;

								} else {
									// With no current person, the default account is cleared and
									// the client disconnected, then the connection is retried from
									// scratch.
									logout(mActivity);
									mGoogleApiClient.connect();
								}
							}
						})
				.addOnConnectionFailedListener(
						new GoogleApiClient.OnConnectionFailedListener() {

							@Override
							public void onConnectionFailed(
									ConnectionResult result) {

								NLog.i(TAG,
										"onConnectionFailed: ConnectionResult.getErrorCode() = "
												+ result.getErrorCode());

								// Error code 16 is ignored: nothing is resolved and the observer
								// is not called.
								if (result.getErrorCode() != 16) {
									// When a resolution is already in progress (2), only
									// SIGN_IN_REQUIRED or code 6 retries, and it reuses the intent
									// stored from the earlier failure, not this one's.
									if (mSignInProgress != 2) {

										NLog.i(TAG,
												"onConnectionFailed: mSignInProgress != STATE_IN_PROGRESS");
										mSignInIntent = result
												.getResolution();
										mSignInError = result
												.getErrorCode();
										resolveSignInError();

									} else if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
										resolveSignInError();
									} else if (result.getErrorCode() == 6) {
										resolveSignInError();
									}
								}
							}
						}) // ConnectionFailedListener
				.addApi(Plus.API,
						Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	/**
	 * Does nothing when no client exists or a connection is already under way.
	 */
	public static void reconnect() {
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Blocking call, run from doInBackground. It returns the token; null on IO, auth or any other
	 * error; and "" when a recoverable error launches the consent screen, since access_token keeps
	 * its initial value.
	 */
	private static String getAndUseToken(String email) {

		String access_token = "";

		try {

			String scope = "oauth2:https://www.googleapis.com/auth/plus.login profile https://www.googleapis.com/auth/plus.me";
			access_token = GoogleAuthUtil.getToken(mActivity, email, scope);

			NLog.i(TAG, "onConnected: Token retrieved");

		} catch (UserRecoverableAuthException e) {

			// Request code 0 is used for the consent screen, the same code resolveSignInError
			// uses.
			mActivity.startActivityForResult(e.getIntent(), 0);

		} catch (IOException | GoogleAuthException e) {
			access_token = null;
		} catch (Throwable e) {
			access_token = null;
		}
		return access_token;
	}

	static void getAndUseAuthTokenInAsyncTask(final String email) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			// Runs on the main thread. An empty token (the consent-screen case) disconnects
			// without notifying the observer; only null reports KErrGeneral.
			@Override
			protected void onPostExecute(String token) {

				NLog.i(TAG, "Access token retrieved");

				if (token == null || token.isEmpty() == true) {

					mGoogleApiClient.disconnect();
					mLoggedIn = false;
					if (token == null) {
						observer.onAuthenticate(TError.KErrGeneral, null);
					}
					return;
				}

				observer.onAuthenticate(TError.KErrNone, token);

			}

			@Override
			protected String doInBackground(Void... params) {

				return getAndUseToken(email);
			}
		};
		task.execute();
	}

	/**
	 * Clears the default account only while connected, then disconnects; with no client nothing
	 * happens. The observer is not notified.
	 */
	public static void logout(Activity act) {

		NLog.d(TAG, "logout");
		if (mGoogleApiClient != null){
			if (mGoogleApiClient.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			}
			mGoogleApiClient.disconnect();
			mLoggedIn = false;
		}
			
	}

	/**
	 * With an intent, marks progress as 2 and launches it with request code 0; if sending fails,
	 * falls back to 1 and reconnects. Without one, it shows dialog id 0, which the Activity's
	 * onCreateDialog must supply.
	 */
	private static void resolveSignInError() {

		if (mSignInIntent != null) {
			try {
				
				NLog.d(TAG, mSignInIntent.getIntentSender().toString());
				mSignInProgress = 2; // State.IN_PROGRESS
				mActivity.startIntentSenderForResult(
						mSignInIntent.getIntentSender(), 0, null,
						0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				NLog.i(TAG,
						"Sign in intent could not be sent: "
								+ e.getLocalizedMessage());
				mSignInProgress = 1; // State.SIGN_IN
				mGoogleApiClient.connect();
			}
		} else {

			NLog.d(TAG,
					"Google Play services wasn't able to provide an intent for some error types");
			mActivity.showDialog(0);
		}
	}
	
	/**
	 * True from a successful onConnected until a token failure or logout.
	 */
	public static boolean isLoggedIn() {
		
		return mLoggedIn;
	}
	
}
