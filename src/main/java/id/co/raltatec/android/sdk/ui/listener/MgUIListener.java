package id.co.raltatec.android.sdk.ui.listener;

import id.co.raltatec.android.sdk.common.Constants;

/**
 * Interface for MgUI event listener
 *
 */
public interface MgUIListener {

	/**
	 * Called when the UI of the given type is ready.
	 */
	public abstract void onReady(Constants.UIType type);
}
