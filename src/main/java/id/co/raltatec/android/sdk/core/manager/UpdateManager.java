/*
 * Checks with the platform whether a newer client exists for the running app's package name and
 * version code, and reports one of four TError outcomes to the listener given at construction.
 * checkForUpdateL only sends the request through the shared request factory and then returns. The
 * answer comes back later through OnComplete, which the factory's delivery runs on the main
 * thread. Each call sends its own request and gets its own callback, and the Call is not kept, so
 * a check cannot be cancelled from here.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory.MOkHttpListener;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.ClientUpdateCheckResponse;

/**
 * Update manager: asks the platform whether a newer version of the game's client is out.
 */
public class UpdateManager {
    private static final String KTag = "UpdateManager";

    private Activity mActivity;
    private UpdateManagerListener mListener;

    public UpdateManager(Activity aActivity, UpdateManagerListener aListener) {
        mActivity = aActivity;
        mListener = aListener;
    }

    public void checkForUpdateL() {
        NLog.d(KTag, "checkForUpdateL - sending request");
        MgSdkOkHttp3RequestFactory.getInstance(mActivity).getClientUpdateCheckRequestPckg(
                NAppUtils.GetPackageName(mActivity), NAppUtils.GetVersionCode(mActivity),
                new MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(aStatusCode, aResponse);
                    }
                });
    }

    /**
     * The body is parsed before the status is looked at. Example: status 200 with an error equal
     * to KErrNone's number and info present gives KErrNone with the info. The same error with no
     * info gives KErrNotFound, and so does a KErrNotFound error. Any other error number gives
     * KErrGeneral with the server's message.
     */
    public void OnComplete(int aStatusCode, byte[] aResponse) {
        NLog.d(KTag, "OnComplete - status: " + aStatusCode);
        ClientUpdateCheckResponse response = MgSdkResponseParser.ToResponse(aResponse, ClientUpdateCheckResponse.class);

        // The factory reports network failures as status 0, so they also end here, with an empty
        // message.
        if (aStatusCode != 200 || response == null) {
            mListener.onUpdateChecked(TError.KErrCouldNotConnect, "", null);
        } else if (response.getError() == TError.KErrNone.Number() && response.getInfo() != null) {
            NLog.d(KTag, "OnComplete - update to version " + response.getInfo().getVersionCode());
            mListener.onUpdateChecked(TError.KErrNone, response.getMessage(), response.getInfo());
        } else if (response.getError() == TError.KErrNone.Number()
                || response.getError() == TError.KErrNotFound.Number()) {
            mListener.onUpdateChecked(TError.KErrNotFound, response.getMessage(), null);
        } else {
            mListener.onUpdateChecked(TError.KErrGeneral, response.getMessage(), null);
        }
    }
}
