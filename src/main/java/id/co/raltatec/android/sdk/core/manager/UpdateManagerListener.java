package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

/**
 * Results of UpdateManager.checkForUpdateL. KErrCouldNotConnect and KErrGeneral always come with a
 * null aUpdateInfo.
 */
public interface UpdateManagerListener {
    // aUpdateInfo describes the newer client when aErr is KErrNone; KErrNotFound: no update
    public void onUpdateChecked(TError aErr, String aMessage, SUpdateInformation aUpdateInfo);
}
