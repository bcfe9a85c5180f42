/*
 * Starts the Chartboost SDK with the app id and signature from ChartBoostConfig. Each lifecycle
 * callback goes to the base class and then to the matching Chartboost static method. The
 * constructor and every callback cast their Context to Activity, so a non-Activity context throws
 * ClassCastException.
 */
package id.co.raltatec.android.analytics.chartboost;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.common.NLog;

/**
 * Implements the analytics channel for ChartBoost.
 */
public class ChartBoostLogChannel extends BaseChannel {

	/**
	 * ChartBoostLogChannel class constructor.
	 * 
	 * @param appContext
	 *            The Activity that Chartboost starts with, as its lifecycle calls take one.
	 * @param initContext
	 *            The initialization context.
	 */
	public ChartBoostLogChannel(Context appContext, Bundle initContext) {
		super(appContext, initContext);

		// ChartBoostConfig throws IllegalArgumentException when APP_ID or APP_SIGNATURE is missing
		// or empty; nothing catches it here, so construction fails.
		String appId = ChartBoostConfig.getInstance(appContext).getAppId();
		String appSignature = ChartBoostConfig.getInstance(appContext)
				.getAppSignature();
		Chartboost.startWithAppId((Activity) appContext, appId, appSignature);
	}

	/**
	 * Each override runs super before the Chartboost call, so the base class sees the event first.
	 */
	@Override
	public void onPause(Context context) {
		super.onPause(context);

		NLog.d("ChartBoostLogChannel", "onPause(context)");
		Chartboost.onPause((Activity) context);
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);

		NLog.d("ChartBoostLogChannel", "onResume(context)");
		Chartboost.onResume((Activity) context);
	}

	@Override
	public void onStart(Context context) {
		super.onStart(context);

		NLog.d("ChartBoostLogChannel", "onStart(context)");
		Chartboost.onStart((Activity) context);
	}

	@Override
	public void onStop(Context context) {
		super.onStop(context);

		NLog.d("ChartBoostLogChannel", "onStop(context)");
		Chartboost.onStop((Activity) context);
	}
	
	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);

		NLog.d("ChartBoostLogChannel", "onDestroy(context)");
		Chartboost.onDestroy((Activity) context);
	}
}
