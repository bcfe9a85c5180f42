/*
 * Keeps one process-wide instance that writes the Facebook access token into a private
 * shared-preferences file. Every getInstance call with a non-null Context rebinds that instance to
 * the given Context; a null Context returns null and leaves the instance alone.
 */
package id.co.raltatec.android.social.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class JFbSharedPreferencesManager {

	private static JFbSharedPreferencesManager mInstance = null;

	private Context mContext = null;
	private SharedPreferences mSharedPrefs = null;

	private  JFbSharedPreferencesManager() {

	}

	private void initL(Context aContext) {

		if (aContext == null)
			throw new NullPointerException("Context is not ready.");

		mContext = aContext;
		mSharedPrefs = mContext.getSharedPreferences("id.co.raltatec.android.social.facebook.shared_prefs",
				Context.MODE_PRIVATE);
	}

	/**
	 * If initL throws, the cached instance is dropped and null is returned, so callers that chain
	 * a save onto the result need a Context that initialises cleanly.
	 */
	public static JFbSharedPreferencesManager getInstance(Context aContext) {

		JFbSharedPreferencesManager ref = null;
		if (aContext != null) {
			if (mInstance == null) {
				mInstance = new JFbSharedPreferencesManager();
				try {
					mInstance.initL(aContext);
				} catch (Exception e) {
					mInstance = null;
				}
				ref = mInstance;
			} else {
				try {
					mInstance.initL(aContext);
				} catch (Exception e) {
					mInstance = null;
				}
				ref = mInstance;
			}
		}
		return ref;
	}

	/**
	 * apply writes asynchronously, so the new value is visible in memory at once but may reach
	 * disk later.
	 */
	public void saveAccessToken(String aAccessToken) {

		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString("id.co.raltatec.android.social.facebook.access_token", aAccessToken);
	    editor.apply();
	}
	
	public void clearAccessToken() {
		
		// An empty string is stored rather than the key being removed, so a cleared token reads
		// back as "" and not as absent.
		saveAccessToken("");
	}
}
