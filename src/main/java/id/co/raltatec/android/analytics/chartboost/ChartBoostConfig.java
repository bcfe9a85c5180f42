package id.co.raltatec.android.analytics.chartboost;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for ChartBoost.
 */
public class ChartBoostConfig extends ManifestReader {
	/**
	 * Meta-data names are this package name plus the setting, e.g.
	 * "id.co.raltatec.android.analytics.chartboost.APP_ID".
	 */
	private static final String APP_ID = String.format("%s.%s",
			"id.co.raltatec.android.analytics.chartboost", "APP_ID");
	private static final String APP_SIGNATURE = String.format("%s.%s",
			"id.co.raltatec.android.analytics.chartboost", "APP_SIGNATURE");

	private String mAppId;
	private String mAppSignature;

	private static ChartBoostConfig sInstance = null;

	/**
	 * Both APP_ID and APP_SIGNATURE are required. The first missing or empty one throws
	 * IllegalArgumentException, and no instance is kept.
	 */
	private ChartBoostConfig(Context appContext) {
		if (appContext == null)
			throw new NullPointerException(
					"The context parameter is null.");

		String token = this.getString(appContext, APP_ID);
		if ((token == null) || token.isEmpty())
			throw new IllegalArgumentException("The ChartBoost " + APP_ID
					+ " configuration setting is null or invalid.");

		mAppId = token;
		NLog.d("ChartBoostConfig", "Retrieved " + APP_ID
				+ " setting value: " + mAppId);

		token = this.getString(appContext, APP_SIGNATURE);
		if ((token == null) || token.isEmpty())
			throw new IllegalArgumentException("The ChartBoost "
					+ APP_SIGNATURE + " configuration setting is null or invalid.");

		mAppSignature = token;
		NLog.d("ChartBoostConfig", "Retrieved " + APP_SIGNATURE
				+ " setting value: " + mAppSignature);
	}

	/**
	 * Returns an instance of this class.
	 * 
	 * @param context
	 *            The context.
	 * @return An instance of the this class.
	 * @remarks The client application needs to include an <meta-data /> element
	 *          in AndroidManifest.xml file : <meta-data android:name=""
	 *          android:value="" /> - with the ChartBoost development and
	 *          retrieving key: <meta-data
	 *          android:name="id.co.raltatec.android.analytics.chartboost.APP_ID"
	 *          android:value="your ChartBoost value" />
	 */
	public static ChartBoostConfig getInstance(Context context) {
		// Later calls return the cached instance and ignore their context. After a failed
		// construction, the next call reads the manifest again.
		if (sInstance == null)
			sInstance = new ChartBoostConfig(context);

		return sInstance;
	}

	/**
	 * Returns the ChartBoost appId.
	 * 
	 * @return The ChartBoost appId.
	 */
	public String getAppId() {
		return mAppId;
	}

	/**
	 * Returns the ChartBoost appSignature.
	 * 
	 * @return The ChartBoost appSignature.
	 */
	public String getAppSignature() {
		return mAppSignature;
	}
}
