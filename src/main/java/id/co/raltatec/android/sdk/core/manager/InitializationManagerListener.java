package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

/**
 * Callback receiving the initialization result code and an install id.
 */
public interface InitializationManagerListener {
	public void onInitComplete(TError aErr, String aInstallId);
}
