/*
 * Wraps the Play services credentials API in one shared instance that saves, reads and deletes
 * username/password credentials and reports each outcome to a SmartlockManagerListener. Each
 * operation first checks the installed Play services version and that the context is a
 * FragmentActivity. It then records the pending task in mSmartLockTask, plus the credential or
 * retrieve arguments, and calls initApiClient. If the client is not yet connected, onConnected
 * replays the recorded task, while onConnectionFailed and onConnectionSuspended report
 * KErrCouldNotConnect for it. When the API needs user interaction, a resolution activity is
 * started, and the host activity must forward its result to onActivityResult.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;

/**
 * SmartlockManager is class handles the logic for login into google smartlock.
 */
public class SmartlockManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private final static String KTag = "SmartlockManager";

    //region Member
    private static SmartlockManager mInstance;

    /**
     * Receives every outcome; replaced on each getInstance call, so only the most recent caller is
     * notified.
     */
    private SmartlockManagerListener mListener;
    /**
     * Must be a FragmentActivity for the client to be built, because initApiClient and
     * stopAutoManage cast it; isSmartLockAvailable rejects other contexts before any operation
     * gets that far.
     */
    private Context mContext;
    /**
     * Built lazily by initApiClient and set back to null by stopAutoManage when the context
     * changes.
     */
    private GoogleApiClient mCredentialsApiClient;

    /**
     * Task that the connection callbacks replay or report on; it is set before connecting and
     * reset to null as soon as the task runs on a connected client, so a later reconnect does
     * nothing.
     */
    private SmartLockTask mSmartLockTask;
    /**
     * Saved arguments of the last retrieve call, so onConnected can repeat it and the failure
     * callbacks and onActivityResult can report the same request code.
     */
    private boolean mRetrieveLastAccountOnly = false;
    private int mRetrievedRequestCode;
    /**
     * Credential for a pending store or delete; after a store resolution succeeds,
     * onActivityResult reports this credential because the result intent is not read for stores.
     */
    private Credential mTempCredential;
    //endregion

    //region Flags
    public enum SmartLockTask {
        RETRIEVE,
        STORE,
        DELETE,
    }
    //endregion

    //region Constructor
    private SmartlockManager() {
    }

    /**
     * Returns the single shared instance, rebinding it to the given context and listener. When the
     * context differs from the previous one, the old client is released and dropped, so the next
     * initApiClient builds a client bound to the new activity.
     */
    static public SmartlockManager getInstance(Context aContext, SmartlockManagerListener
            aListener) {

        if (mInstance == null) { // If there is no instance available... create new one
            mInstance = new SmartlockManager();
        }
        if (mInstance.mContext != aContext) { // the client is managed by the activity it was built with
            // Must run before mContext is overwritten, since stopAutoManage casts mContext to the
            // activity the client was registered with.
            mInstance.stopAutoManage();
        }
        mInstance.mContext = aContext;
        mInstance.mListener = aListener;

        return mInstance;
    }
    //endregion

    //region Main methods

    /**
     * Builds the credentials client if needed and connects it.
     * Returns true only if the client is already connected.
     */
    public boolean initApiClient() {
        if (mCredentialsApiClient == null) {
            // enableAutoManage ties the client's connection to the activity's lifecycle under
            // client id 0 and registers this object as the failure listener; building once keeps
            // one registration per activity.
            mCredentialsApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .enableAutoManage((FragmentActivity) mContext,
                            0/* clientId */, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        }

        // connect is asynchronous, so false tells the caller to wait; the recorded mSmartLockTask
        // is then run or reported by onConnected or a failure callback.
        if (!mCredentialsApiClient.isConnected()) {
            NLog.d(KTag, "connecting");
            mCredentialsApiClient.connect();
            return false;
        }

        return true;
    }

    private void stopAutoManage() {
        NLog.d(KTag, "stopAutoManage()");
        if (mCredentialsApiClient != null) {
            NLog.d(KTag, "stopAutoManage() called");
            mCredentialsApiClient.stopAutoManage((FragmentActivity) mContext);
            mCredentialsApiClient = null;
        }
    }

    /**
     * Reports KErrCouldNotConnect to the listener method matching the pending task; with no
     * pending task (null) nothing is reported.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        NLog.d(KTag, "onConnectionFailed: getErrorCode: " + connectionResult.getErrorCode());
        NLog.d(KTag, "onConnectionFailed: getErrorMessage: " + connectionResult.getErrorMessage());

        if(mSmartLockTask == SmartLockTask.RETRIEVE){
            mListener.onCredentialRetrieved(TError.KErrCouldNotConnect, null, mRetrievedRequestCode);
        }
        else if(mSmartLockTask == SmartLockTask.DELETE){
            mListener.onCredentialDeleted(TError.KErrCouldNotConnect, null);
        }
        else if(mSmartLockTask == SmartLockTask.STORE){
            mListener.onCredentialStored(TError.KErrCouldNotConnect, null);
        }
    }

    /**
     * Replays the pending task now that the client is connected, using the credential or retrieve
     * arguments saved by the original call; the replayed call clears mSmartLockTask itself.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if(mSmartLockTask == SmartLockTask.RETRIEVE){
            retrieveSmartlockCredentials(mRetrieveLastAccountOnly, mRetrievedRequestCode);
        }
        else if(mSmartLockTask == SmartLockTask.DELETE){
            deleteSmartLockCredential(mTempCredential);
        }
        else if(mSmartLockTask == SmartLockTask.STORE){
            storeSmartlockCredential(mTempCredential);
        }
    }

    /**
     * Treated like a failed connection: the pending task, if any, is reported as
     * KErrCouldNotConnect.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        NLog.d(KTag, "onConnectionSuspended()");
        if(mSmartLockTask == SmartLockTask.RETRIEVE){
            mListener.onCredentialRetrieved(TError.KErrCouldNotConnect, null, mRetrievedRequestCode);
        }
        else if(mSmartLockTask == SmartLockTask.DELETE){
            mListener.onCredentialDeleted(TError.KErrCouldNotConnect, null);
        }
        else if(mSmartLockTask == SmartLockTask.STORE){
            mListener.onCredentialStored(TError.KErrCouldNotConnect, null);
        }
    }

    /**
     * Reads the versionCode of the com.google.android.gms package and requires it to be at least
     * the minimum below and the context to be a FragmentActivity. If the package is missing, the
     * exception is caught and the version stays 0, so the result is false; a versionCode of
     * 8297999 also gives false.
     */
    private boolean isSmartLockAvailable(){
        long googleVersion = 0;
        long minExpectedGoogleVersion = 8298000;
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            googleVersion = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(googleVersion >=  minExpectedGoogleVersion && mContext instanceof FragmentActivity){
            NLog.d(KTag, "Smart lock available");
            return true;
        }
        else{
            NLog.d(KTag, "Smart lock not available");
            return false;
        }
    }

    /**
     * Rejects a null or empty id or password with KErrNotReady. Otherwise it builds a credential
     * that uses the id as both identifier and name and deletes it via the private overload.
     */
    public void deleteSmartLockCredential(String id, String password, String accountType,
                                          Uri profilePictureUri)
    {
        if(id == null || password == null || id.length() == 0 || password.length() == 0) {
            mListener.onCredentialDeleted(TError.KErrNotReady, null);
        } else {

            if( !isSmartLockAvailable()){
                mListener.onCredentialDeleted(TError.KErrAccessDenied, null);
            }
            else{
                final Credential.Builder credentialBuilder = new Credential.Builder(id)
                        .setName(id)
                        .setPassword(password);
                if (accountType != null)
                    credentialBuilder.setAccountType(accountType);
                if (profilePictureUri != null)
                    credentialBuilder.setProfilePictureUri(profilePictureUri);

                mTempCredential = credentialBuilder.build();

                deleteSmartLockCredential(mTempCredential);
            }

        }

    }

    /**
     * Marks the DELETE task before connecting so onConnected can replay it with mTempCredential. A
     * null credential is reported as KErrNotFound, and the API result maps success to KErrNone and
     * anything else to KErrGeneral.
     */
    private void deleteSmartLockCredential(Credential aCredentials){
        if( !isSmartLockAvailable()){
            mListener.onCredentialDeleted(TError.KErrAccessDenied, null);
        }
        else{
            mSmartLockTask =  SmartLockTask.DELETE;
            boolean connected = initApiClient();
            if(connected){
                mSmartLockTask = null; // done once run; a reconnect must not run it again
                if (aCredentials == null) {
                    NLog.d(KTag, "nothing to delete");
                    mListener.onCredentialDeleted(TError.KErrNotFound, aCredentials);
                    return;
                }

                // Delete Credentials
                Auth.CredentialsApi.delete(
                        mCredentialsApiClient, aCredentials)
                        .setResultCallback(new ResultCallback<Result>() {
                            @Override
                            public void onResult(Result result) {
                                final Status status = result.getStatus();
                                if (status.isSuccess()) {
                                    NLog.d(KTag, "delete the requested credentials success");
                                    mListener.onCredentialDeleted(TError.KErrNone, aCredentials);
                                } else {
                                    NLog.d(KTag, "delete the requested credentials failed");
                                    mListener.onCredentialDeleted(TError.KErrGeneral, aCredentials);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Do store credential to Smartlock.
     */
    public void storeSmartlockCredential(String id, String name, String password) {

        // Delegates with no account type and no profile picture.
        storeSmartlockCredential(id, name, password, null, null);
    }

    /**
     * Do store credential to Smartlock.
     */
    public void storeSmartlockCredential(String id, String name, String password,
                                         String accountType, Uri profilePictureUri) {

        // A null id falls back to the name, so id null with name "alice" yields a credential whose
        // identifier is "alice".
        if (id == null)
            id = name;

        // Validation covers name and password only; the id is not checked.
        if (name == null || password == null || name.length() == 0 || password.length() == 0) {
            mListener.onCredentialStored(TError.KErrNotReady, null);
        } else {

            if( !isSmartLockAvailable()){
                mListener.onCredentialStored(TError.KErrAccessDenied, null);
            }
            else{
                final Credential.Builder credentialBuilder = new Credential.Builder(id)
                        .setName(name)
                        .setPassword(password);

                // Account type and picture are only set when given, leaving the builder's defaults
                // otherwise.
                if (accountType != null)
                    credentialBuilder.setAccountType(accountType);
                if (profilePictureUri != null)
                    credentialBuilder.setProfilePictureUri(profilePictureUri);

                mTempCredential = credentialBuilder.build();

                storeSmartlockCredential(mTempCredential);
            }

        }
    }

    /**
     * Do store credential to Smartlock.
     */
    public void storeSmartlockCredential(Credential aCredential) {
        // No null check on aCredential here, unlike the delete path.
        if( !isSmartLockAvailable()){
            mListener.onCredentialStored(TError.KErrAccessDenied, null);
        }
        else{
            NLog.d(KTag, "do save smartlock");
            // Set before initApiClient so onConnected knows to call this method again once
            // connected.
            mSmartLockTask = SmartLockTask.STORE;
            mTempCredential = aCredential; // what onConnected and a resolution's result store

            boolean connected = initApiClient();
            if(!connected){
                NLog.d(KTag, "store once connected"); // onConnected runs it again
            }
            else{
                mSmartLockTask = null; // done once run; a reconnect must not run it again
                Auth.CredentialsApi.save(
                        mCredentialsApiClient, aCredential).setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result result) {
                        NLog.d(KTag, "Auth.CredentialsApi.save: onResult");
                        Status status = result.getStatus();
                        if (status.isSuccess()) {
                            NLog.d(KTag, "Auth.CredentialsApi.save: onResult Success");

                            mListener.onCredentialStored(TError.KErrNone, aCredential);
                        }
                        else{
                            NLog.d(KTag, "Auth.CredentialsApi.save: onResult Not Success");
                            // A failed save with a resolution starts a user-facing activity under
                            // KMgSmartlockStoreRequestCode; no listener call happens here, because
                            // onActivityResult reports the outcome. Without a resolution, or if
                            // the intent cannot be sent, KErrGeneral is reported.
                            if (status.hasResolution()) {
                                // Try to resolve the save request.
                                try {
                                    NLog.d(KTag, "status.hasResolution()");
                                    status.startResolutionForResult((Activity) mContext, Constants.KMgSmartlockStoreRequestCode);
                                } catch (IntentSender.SendIntentException e) {
                                    NLog.e(KTag, "STATUS: Failed to send resolution.", e);
                                    mListener.onCredentialStored(TError.KErrGeneral, aCredential);
                                }
                            } else {
                                mListener.onCredentialStored(TError.KErrGeneral, aCredential);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Retrieve credential to Smartlock.
     */
    public void retrieveSmartlockCredentials(final boolean aLastAccountOnly, final int aRequestCode) {
        if( !isSmartLockAvailable()){
            mListener.onCredentialRetrieved(TError.KErrAccessDenied, null, aRequestCode);
        }
        else{
            // Saved before connecting so a replay from onConnected and the failure callbacks use
            // the same arguments.
            mRetrieveLastAccountOnly = aLastAccountOnly;
            mRetrievedRequestCode = aRequestCode;
            mSmartLockTask = SmartLockTask.RETRIEVE;
            // The request code only changes the log message here; it is passed through unchanged
            // to the listener and the resolution.
            if(aRequestCode == Constants.KMgSmartlockRetrieveRequestCode) {
                NLog.d(KTag, "retrieve SmartLock Credentials");
            }
            else if(aRequestCode == Constants.KMgSmartlockStoreRequestCode){
                NLog.d(KTag, "retrieve for storing SmartLock Credentials");
            }

            boolean connected = initApiClient();

            if(!connected){
                NLog.d(KTag, "retrieve once connected"); // onConnected runs it again
            }
            else{
                mSmartLockTask = null; // done once run; a reconnect must not run it again
                // Only password-based credentials are requested.
                CredentialRequest credentialRequest = new CredentialRequest.Builder()
                        .setPasswordLoginSupported(true)
                        .build();

                Auth.CredentialsApi.request(mCredentialsApiClient, credentialRequest).setResultCallback(
                        new ResultCallback<CredentialRequestResult>() {
                            @Override
                            public void onResult(CredentialRequestResult credentialRequestResult) {
                                if (credentialRequestResult.getStatus().isSuccess()) {
                                    NLog.d(KTag, "retrieve Old SmartLock Credentials success");
                                    // Credential read without user interaction.
                                    mListener.onCredentialRetrieved(TError.KErrNone, credentialRequestResult.getCredential(), aRequestCode);

                                } else {
                                    // With aLastAccountOnly set, no picker is attempted and any
                                    // failure falls through to the KErrNotFound report below.
                                    if(!aLastAccountOnly) {
                                        NLog.d(KTag, "doLoginSmartlock is not success");
                                        // Reading the credential may require resolution, which
                                        // lets the user pick a credential.
                                        Status status = credentialRequestResult.getStatus();
                                        // Only RESOLUTION_REQUIRED starts the picker; other
                                        // failure codes are logged and reported as KErrNotFound.
                                        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                                            NLog.d(KTag, "need resolution");
                                            try {
                                                status.startResolutionForResult((Activity) mContext, aRequestCode);
                                                // Returns so the failure report below is skipped;
                                                // the outcome arrives later in onActivityResult
                                                // under the same request code.
                                                return;
                                            } catch (IntentSender.SendIntentException e) {
                                                // Could not resolve the request
                                                NLog.e(KTag, "STATUS: Failed to send resolution." + e);
                                                mListener.onCredentialRetrieved(TError.KErrNotFound, null, aRequestCode);
                                                return;
                                            }
                                        } else {
                                            NLog.e(KTag, "STATUS: Unsuccessful credential request.");
                                        }
                                    }

                                    NLog.d(KTag, "retrieve Old SmartLock Credentials failed");
                                    // Unsuccessful request
                                    mListener.onCredentialRetrieved(TError.KErrNotFound, null, aRequestCode);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Handles results of the Smartlock resolution activities.
     */
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // Dispatches by request code; results with any other code are ignored without calling the
        // listener.
        NLog.d(KTag, "onActivityResult Called");
        if (aRequestCode == Constants.KMgSmartlockStoreRequestCode) {
            if (aResultCode == Activity.RESULT_OK) {
                NLog.d(KTag, "onActivityResult - Constants.KMgSmartlockStoreRequestCode - Success");
                // The result intent is not read for a store, so the credential saved in
                // mTempCredential by the last store call is reported.
                mListener.onCredentialStored(TError.KErrNone, mTempCredential);
            }
            else{
                NLog.d(KTag, "onActivityResult - Constants.KMgSmartlockStoreRequestCode - Abort");
                mListener.onCredentialStored(TError.KErrGeneral, null);
            }
        }
        else if (aRequestCode == Constants.KMgSmartlockRetrieveRequestCode) {
            // Credential Retrieved from SmartLock
            if (aResultCode == Activity.RESULT_OK) {
                // The chosen credential comes from the result intent under Credential.EXTRA_KEY
                // and is reported with the request code saved by the last retrieve call.
                Credential credential = aData.getParcelableExtra(Credential.EXTRA_KEY);
                mListener.onCredentialRetrieved(TError.KErrNone, credential, mRetrievedRequestCode);
            }
            else{
                // Any result other than RESULT_OK, such as a cancelled picker, is reported as
                // KErrNotFound with no credential.
                mListener.onCredentialRetrieved(TError.KErrNotFound, null, mRetrievedRequestCode);
            }
        }
    }
    //endregion
}
