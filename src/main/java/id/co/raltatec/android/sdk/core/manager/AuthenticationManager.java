/*
 * Validates a stored session token with the back end and turns a successful answer into the
 * signed-in member. authenticateMgTokenL picks the stored token, or the Play Now token when none
 * is stored, and doAuthenticate sends it. Every HTTP answer comes back through OnComplete, which
 * routes by task index to the token handler or the profile picture handler. On success the member
 * is saved to preferences and shared settings, a welcome toast is shown, the profile picture is
 * fetched if it is not on disk, and the listener is told. The class is also the Smart Lock
 * callback: a retrieved credential's password is authenticated as a token, and a stored credential
 * ends the flow with the saved member.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory.MOkHttpListener;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;

import java.nio.channels.NotYetBoundException;

/**
 * Authentication manager: used to authenticate registered account.
 *
 * Read mgtoken from shared preferences first then authenticate the token.
 */
public class AuthenticationManager implements SmartlockManagerListener {
    /**
     * Task indexes tag each request's callback so OnComplete knows which handler parses the body;
     * they only need to differ from each other.
     */
    private static final int KHttpTaskIndexAuthenticateMgToken = 0;
    private static final int KHttpTaskIndexDownloadProfilePicture = 1;
    private static final String KTag = "AuthenticationManager";


    // context used here (ex: for sharedpreferences)
    private Context mContext;

    // listener for some event occured
    // during authentication
    private AuthenticationManagerListener mAuthListener;

    // store first token from shared preferences
    private String mFirstMgToken = "";

    // to handle back-end response when 'authenticateMgToken'
    // request is sent
    private SharedPreferencesManager mPrefsManager;
    private SharedSettingsManager    mSharedSettingsMgr;
    private SmartlockManager         mSmartlockMgr;

    /**
     * Set by authenticateForLogin and never cleared in this class, so from then on every result
     * first hides the loading dialog, which needs mContext to be an Activity.
     */
    private boolean mForLogin = false;
    /**
     * Member of the last successful authentication, kept so the picture download handler can
     * attach the bitmap to it later.
     */
    private SMember mMember;
    /**
     * Null until first resolved: a Smart Lock login sets it to "smartlock", otherwise the first
     * successful answer loads it from preferences and later answers reuse that value.
     */
    private String  mLoginSource;


    /**
     * The singletons are fetched with the given context and this instance registers itself as the
     * Smart Lock callback. The plain listener assignment is overwritten right away by the wrapper
     * below, so results always pass through it.
     */
    public AuthenticationManager(Context aContext, final AuthenticationManagerListener aListener) {
        mContext = aContext;
        this.mAuthListener = aListener;
        mPrefsManager = SharedPreferencesManager.getInstance(aContext);
        mSharedSettingsMgr = SharedSettingsManager.getInstance(aContext);
        mSmartlockMgr = SmartlockManager.getInstance(aContext, this);
        // wrap the given listener so the loading dialog is hidden first when logging in
        this.mAuthListener = new AuthenticationManagerListener() {
            @Override
            public void onAuthenticated(TError aError, String aMessage, SMember aSMember) {
                // Pairs with the dialog shown by authenticateForLogin; the cast throws
                // ClassCastException if a login was started with a context that is not an
                // Activity.
                if (mForLogin) {
                    SdkUtils.hideLoadingDialog((Activity) mContext);
                }
                aListener.onAuthenticated(aError, aMessage, aSMember);
            }
        };

    }


    // -----------------------------------------
    // private methods
    // -----------------------------------------

    private void doAuthenticate(String aToken) {
        // The answer arrives asynchronously and is routed to OnComplete under the token task
        // index, so whatever the handler decides always reaches mAuthListener.
        NLog.d(KTag, "authenticateMgTokenL - sending request");
        MgSdkOkHttp3RequestFactory.getInstance(mContext).getMgTokenAuthenticationRequestPckg(aToken,
                new MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexAuthenticateMgToken, aStatusCode, aResponse);
                    }
                });
    }


    // -----------------------------------------
    // public methods
    // -----------------------------------------

    public void authenticateForLogin() {
        // called when authentication is requested for login
        mForLogin = true;

        // show authentication process to user
        SdkUtils.showConnectingToPlatformDialog((Activity)mContext, true);
        authenticateMgTokenL();
    }

    /**
     * Can be called directly to resume a session silently; through authenticateForLogin it shows a
     * connecting dialog first. The exception can only occur after setAuthListener(null), since the
     * constructor always installs a wrapper.
     */
    public void authenticateMgTokenL() {
        if (mAuthListener == null) {
            NLog.d(KTag, "authenticateMgTokenL - mAuthListener is null");
            throw new NotYetBoundException();
        }

        // will send url for GET request:
        // => authenticateMgToken

	    // load token from shared preferences
	    mFirstMgToken = mPrefsManager.loadMgToken();

        // use Play Now token as the first token to be validated
        // if no token is stored and Play Now credentials exist
        if (mFirstMgToken == null || mFirstMgToken.isEmpty()) {
            // Example: stored mgtoken empty and Play Now token "abc" gives "abc"; if both are
            // empty, the empty or null value is still sent to the back end.
            String playNowToken = mPrefsManager.loadPlayNowToken();
            if (playNowToken != null && !playNowToken.isEmpty()) {
                mFirstMgToken = playNowToken;
            }
        }

        doAuthenticate(mFirstMgToken);
        return;
    }


    /**
     * validateResponse yields null for a usable answer and an error text otherwise; that text is
     * not passed on, the listener only receives a fixed error code.
     */
    public void OnComplete(int aTaskIndex, int aHttpStatus, byte[] aResponse) {
        NLog.d(KTag, "OnComplete");
        String err_msg = SdkUtils.validateResponse(mContext, aHttpStatus, aResponse);
        if (err_msg != null) {
            // a failed picture download is no failure of the authentication already reported
            if (aTaskIndex == KHttpTaskIndexAuthenticateMgToken) {
                mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
            }
            return;
        }
        
        switch (aTaskIndex) {
            case KHttpTaskIndexAuthenticateMgToken:
                // do parsing
                handleAuthenticateMgToken(aResponse);
                break;
            case KHttpTaskIndexDownloadProfilePicture:
                handleDownloadProfilePictureRequest(aResponse);
                break;

            default:
                break;
        }
    }


    /**
     * Maps the parsed answer to exactly one listener call. An unparseable body gives
     * KErrBadDescriptor; a server code of access denied or unknown keeps that code, any other
     * nonzero code becomes KErrGeneral; success without a member gives KErrCorrupt.
     */
    private void handleAuthenticateMgToken(byte[] aResponse) {
        // the class to be parsed
        AuthenticationResponse taResponse = MgSdkResponseParser.ToResponse(aResponse, AuthenticationResponse.class);

        // do validation
        if (taResponse == null) {
            // the json data cannot be parsed
            mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
            return;
        } else if (taResponse.getError() != TError.KErrNone.Number()) {
            // error handle
            if (taResponse.getError() == TError.KErrAccessDenied.Number()) {
                mAuthListener.onAuthenticated(TError.KErrAccessDenied, "", null);
            } else if (taResponse.getError() == TError.KErrUnknown.Number()) {
                mAuthListener.onAuthenticated(TError.KErrUnknown, "", null);
            } else {
                // general error
                mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
            }
            return;
        } else if (taResponse.getError() == TError.KErrNone.Number()){
            NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - error: " + taResponse.getError());
            NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - message: " + taResponse.getMessage());
            SMember member = taResponse.getMember();

            // if member == null
            if (member == null) {
                NLog.d(KTag, "member==null");
                mAuthListener.onAuthenticated(TError.KErrCorrupt, "", null);
                return;
            } else {
                // check if current token is Play Now credentials
                // then overwrite the guest flag provided from server
                if (mPrefsManager.loadIsLoginFromPlayNow()) {
                    member.setIsTemporaryGuest(mPrefsManager.loadPlayNowIsTemporaryGuest());
                }
                mLoginSource = (mLoginSource == null ? mPrefsManager.loadLoginSource() : mLoginSource);
                member.setLoginSource(mLoginSource);
                NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - member.id: " + member.getId());
                NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - member.token: " + member.getToken());

                // general condition
                mPrefsManager.saveMember(member);
                mPrefsManager.saveLastServer(null);

                // Records the account in shared settings with this game's name, the current time
                // and the guest and Play Now flags, next to the member saved in preferences just
                // above.
                mSharedSettingsMgr.saveSharedAccount(new SAccount(
                        member.getUsername(),
                        member.getToken(),
                        ManifestData.getGameName(mContext),
                        NDateTimeUtils.GetCurrentDateTime(),
                        member.getIsTemporaryGuest(),
                        mPrefsManager.loadIsLoginFromPlayNow(),
                        mPrefsManager.loadLoginSource()));

                NLog.d(KTag, "OnComplete - finishing");

                // update the current user attributes once a user successfully login/switch/resume
                RaltatecAndroidSdk.getInstance((Activity) mContext).events().setUserAttributes();

                // Counts successful logins; onCredentialStored bumps the same counter.
                mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter() + 1);

                // The toast greets by the full name saved in preferences, not by reading the
                // member just parsed.
                String welcomeMsg = String.format("Welcome %s", mPrefsManager.loadLastFullname());
                SdkUtils.showTopToast((Activity)mContext, welcomeMsg);
            }

            mMember = member;
            // requesting image from given image url
            if (mMember.getImageUrl() != null && mMember.getImageUrl().length() > 0) {
                String pictureFileName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
                // if the picture is not found locally, download
                if (SdkUtils.isFileExist(mContext, pictureFileName) == false) {
                    NLog.d(KTag, "Download profile picture for GET url - " + member.getImageUrl());

                    MgSdkOkHttp3RequestFactory.getInstance(mContext).getImageRequestPckg(member.getImageUrl(),
                            new MOkHttpListener() {
                                @Override
                                public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                    OnComplete(KHttpTaskIndexDownloadProfilePicture, aStatusCode, aResponse);
                                }
                            });
                } else {
                    NLog.d(KTag, "Profile picture already exist");
                }
            } else {
                NLog.d(KTag, "Server does not provide profile picture");
            }

            // all process already done, notify listener
            mAuthListener.onAuthenticated(TError.KErrNone, taResponse.getMessage(), member);
        }
    }


    /**
     * Decodes the downloaded bytes, saves the image in internal storage under the same URL-derived
     * file name that handleAuthenticateMgToken checked, and attaches the bitmap to mMember, which
     * must have been set before the request was sent.
     */
    private void handleDownloadProfilePictureRequest(byte[] aResponse) {
        NLog.d(KTag, "Profile Picture downloaded: ");
        Bitmap bitmap = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);
        String pictureFileName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
        SdkUtils.saveImageToInternal(mContext, bitmap, pictureFileName);
        mMember.setImageBitmap(bitmap);
    }


    @Override
    public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
        NLog.d(KTag, "onCredentialRetrieved() called");
        // Retrieve request: the credential's password is sent as the token to validate, and the
        // login source becomes smartlock so the member is tagged with it on success.
        if (aRequestCode == Constants.KMgSmartlockRetrieveRequestCode) {
            // check error
            if (aError == TError.KErrNone) {
                NLog.d(KTag, "Login with smartlock credentials");
                mLoginSource = "smartlock";
                doAuthenticate(aCredential.getPassword());
            } else {
                mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
                return;
            }
        } else if (aRequestCode == Constants.KMgSmartlockStoreRequestCode) {
            // Store request: if the lookup succeeded its id becomes the account id, otherwise null
            // is passed; the label is the platform name plus "Credential", and the current mgtoken
            // is passed along.
            String acquiredUserId = null;
            if (aError == TError.KErrNone) {
                acquiredUserId = aCredential.getId();
            }
            
            mSmartlockMgr.storeSmartlockCredential(
                acquiredUserId,
                String.format("%s Credential", ManifestData.getPlatform(mContext).getName()),
                mPrefsManager.loadMgToken());
        }
    }


    @Override
    public void onCredentialStored(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialStored() called");
        // Completes a Smart Lock save: repeats the success tail of handleAuthenticateMgToken
        // (counter, welcome toast) and reports success with the member last saved to preferences,
        // whatever aError is.
        mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter() + 1);

        String welcomeMsg = String.format("Welcome %s", mPrefsManager.loadLastFullname());
        SdkUtils.showTopToast((Activity)mContext, welcomeMsg);
        mAuthListener.onAuthenticated(TError.KErrNone, "", mPrefsManager.loadLastMember());
    }


    @Override
    public void onCredentialDeleted(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialDeleted() called");
    }



    /**
     * Replaces the wrapper set in the constructor, so later results reach the new listener without
     * the loading dialog being hidden first.
     */
    public void setAuthListener(AuthenticationManagerListener aAuthListener) {
        mAuthListener = aAuthListener;
    }
}
