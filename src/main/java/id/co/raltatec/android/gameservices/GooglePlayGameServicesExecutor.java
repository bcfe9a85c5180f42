package id.co.raltatec.android.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

/**
 * Signs the player in to Google Play Game Services, shows the achievements, unlocks achievements and submits
 * leaderboard scores.
 */
public class GooglePlayGameServicesExecutor {

	private static final String KTag = "GooglePlayGameServicesExecutor";

	/** Request code of a sign-in. */
	public static final int KRcSignIn = 9001;
	/** Request code of a sign-in started to show the achievements. */
	public static final int KRcSignInForAchievements = 9002;
	/** Request code of the achievements screen (Constants.KMgGPGSAchievementsRequestCode). */
	public static final int KRcAchievements = 21;

	/**
	 * One shared executor; every getInstance call reconfigures it.
	 */
	private static GooglePlayGameServicesExecutor mInstance = null;

	private Context mContext = null;
	private MGooglePlayGameServicesExecutorListener mListener = null;

	private GooglePlayGameServicesExecutor() {
	}

	public static GooglePlayGameServicesExecutor getInstance(Context aContext) {
		if (mInstance == null)
			mInstance = new GooglePlayGameServicesExecutor();
		// Every call rebinds the context, so the last caller's context is used for sign-in and for
		// opening the achievements screen.
		mInstance.mContext = aContext;
		return mInstance;
	}

	public static GooglePlayGameServicesExecutor getInstance(Context aContext,
			MGooglePlayGameServicesExecutorListener aListener) {
		GooglePlayGameServicesExecutor executor = getInstance(aContext);
		// Only this overload replaces the listener; the one-argument getInstance keeps the
		// previous one.
		executor.mListener = aListener;
		return executor;
	}

	public void signIn() {
		signIn(true);
	}

	/**
	 * @param aInteractive
	 *            false signs in again, without asking, the player who signed in before, and reports only a success
	 */
	public void signIn(boolean aInteractive) {
		signIn(aInteractive, KRcSignIn);
	}

	private void signIn(boolean aInteractive, int aRequestCode) {
		String player = aInteractive ? Games.signIn(mContext) : Games.signInSilently(mContext);
		// A null player means the sign-in did not succeed.
		NLog.d(KTag, "signIn(" + aInteractive + "): " + player);

		// Without a listener the result is only logged.
		if (mListener == null)
			return;
		// A failed silent sign-in reports nothing; a failed interactive one reports KErrNotFound
		// with KRcSignIn, even when aRequestCode was KRcSignInForAchievements.
		if (player != null)
			mListener.onSignedIn(TError.KErrNone, aRequestCode, player);
		else if (aInteractive)
			mListener.onSignedIn(TError.KErrNotFound, KRcSignIn, "No Google account to sign in to Google Play Games");
	}

	public void signOut() {
		NLog.d(KTag, "signOut()");
		Games.signOut();
		if (mListener != null)
			mListener.onSignedOut(TError.KErrNone);
	}

	/**
	 * Signed in means a current player exists; the executor keeps no state of its own.
	 */
	public boolean isSignedIn() {
		return Games.getCurrentPlayer() != null;
	}

	/**
	 * Opens the achievements screen; signs the player in first, reporting KRcSignInForAchievements.
	 */
	public void displayAchievements() {
		// With a context that is not an Activity, nothing opens even when the player is signed in.
		if (!isSignedIn()) {
			// Nothing opens now; the listener gets KRcSignInForAchievements on success and opens
			// the achievements then.
			signIn(true, KRcSignInForAchievements);
		} else if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(Games.getAchievementsIntent(), KRcAchievements);
		}
	}

	public void unlockAchievement(String aAchievementId) {
		// The unlock result is only logged; the listener is not told.
		NLog.d(KTag, "unlockAchievement(" + aAchievementId + "): " + Achievements.unlock(aAchievementId));
	}

	public void unlockIncrementalAchievement(String aAchievementId, int aValue) {
		NLog.d(KTag, "unlockIncrementalAchievement(" + aAchievementId + ", " + aValue + "): "
				+ Achievements.increment(aAchievementId, aValue));
	}

	public void setLeaderboard(String aLeaderboardId, int aScore) {
		NLog.d(KTag, "setLeaderboard(" + aLeaderboardId + ", " + aScore + "): "
				+ Leaderboards.submitScore(aLeaderboardId, aScore));
	}

	/**
	 * A player who signed out on the achievements screen is signed out here too.
	 */
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// Other request codes and results are ignored, so every activity result can be passed
		// here.
		if (aRequestCode == KRcAchievements && aResultCode == Games.RESULT_RECONNECT_REQUIRED) {
			NLog.d(KTag, "signed out on the achievements screen");
			// This also reports onSignedOut(KErrNone) to the listener.
			signOut();
		}
	}
}
