/*
 * Acts as the single entry point that a host game's Activity uses for login, account switching,
 * server selection, top-up, rating, storage permissions, Google Play Game Services and analytics.
 * getInstance builds one shared object the first time it gets a non-null Activity. Every later
 * call re-runs init, which attaches the newest Activity and reloads the stored token from
 * SharedPreferencesManager. Most actions build an Intent for an SDK activity, put a request-code
 * extra in it and start it from the attached Activity. The host must forward onActivityResult and
 * onRequestPermissionsResult to the matching methods here. The inner Events class wraps one
 * EventLogger, and the login, logout, rating and achievement paths report through it.
 */
package id.co.raltatec.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import id.co.raltatec.android.analytics.EventLogger;
import id.co.raltatec.android.analytics.EventLoggerFactory;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MGooglePlayGameServicesExecutorListener;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManager;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.manager.CashOutManager;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManagerListener;
import id.co.raltatec.android.sdk.core.model.SAchievement;
import id.co.raltatec.android.sdk.core.model.SAchievementList;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.AboutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RatingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.listener.MgUIListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is the main class for the Raltatec Android SDK
 *
 */
public class RaltatecAndroidSdk {
    
    /**
     * Callback for logout(): it receives true after the user confirms and silentLogout has run,
     * and false when the confirmation dialog is cancelled.
     */
    public interface ILogoutListener {
        void onLogoutResult(boolean success);
    }

    // Singleton instance
    private static RaltatecAndroidSdk mInstance = null;

    // Class attributes
    private static final String KTag = "RaltatecAndroidSdk";

    // Instance attributes
    private Activity mActivity = null;
    /**
     * Created by the first successful init and reused after that, so attaching a different
     * Activity later does not replace it. events() returns null until init has run.
     */
    private Events mEvents = null;
    /**
     * Set only in init, from the token stored in preferences. setServerInfo posts the server
     * selection only when this is non-null.
     */
    private String mToken = null;
    /**
     * Set by fullScreenLogin and automaticLogin, and read by notifyUIReady. fullScreenLogin(null)
     * clears it. The plain login overloads leave it untouched, so a listener from an earlier
     * full-screen login stays registered.
     */
    private MgUIListener mMgUIListener = null;

    /**
     * Passed to GooglePlayGameServicesExecutor.getInstance by loginGPGS and openGPGSAchievements,
     * so sign-in results from those calls come back here.
     */
    private MGooglePlayGameServicesExecutorListener gpgsListener = new MGooglePlayGameServicesExecutorListener()
    {
        @Override
        public void onSignedOut(TError aError) {

        }

        // Only a sign-in tagged with KRcSignInForAchievements leads to further work: the
        // achievements screen opens again once sign-in completes. Sign-ins with other request
        // codes are ignored here.
        @Override
        public void onSignedIn(TError aError, int aRequestCode, String aMessage) {
            // request code of a sign-in triggered by showing achievements
            if (aRequestCode == GooglePlayGameServicesExecutor.KRcSignInForAchievements)
            {
                openGPGSAchievements();
            }
        }
    };

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private RaltatecAndroidSdk() {}

    /**
     * This method will make sure that every time when application launches, the mActivity object
     * will be attached and [mEvents] object will be created only once.
     *
     * @param aActivity
     */
    private void init(Activity aActivity) {
        // The exception thrown here is caught by getInstance, which then drops the singleton and
        // returns null.
        if (aActivity == null) {
            throw new NullPointerException("Activity is not ready.");
        }

        // Replaced on every call, so all later intents, dialogs and preference reads use the
        // Activity that called getInstance most recently. After this, the stored token is reloaded
        // into mToken.
        this.mActivity = aActivity;

        // This guard keeps a single Events object, and with it a single EventLogger, for the
        // lifetime of the singleton.
        if (this.mEvents == null) {
            this.mEvents = new Events(aActivity);
        }

        //register data from activity
        mToken = SharedPreferencesManager.getInstance(mActivity).loadMgToken();

    }

    /**
     * Method to get @{link Events} object
     *
     * @return
     */
    public Events events(){ return mEvents; }


    /**
     * Returns the attached Activity itself rather than an application context. It is null until
     * init has run.
     */
    public Activity getContext() { return this.mActivity; }

    /**
     * This function used to initialize RaltatecAndroidSdk and to retrieve its instance
     * in a singleton way.
     *
     * @param aActivity
     * @return
     */
    public static RaltatecAndroidSdk getInstance(Activity aActivity) {

        // A null Activity returns null and leaves any existing singleton untouched. For example,
        // getInstance(null) returns null even after a successful setup.
        if(aActivity != null) {
            // The first non-null call reads manifest flags, initialises, and may start a Google
            // Play Game Services sign-in.
            if (mInstance == null) {
                mInstance = new RaltatecAndroidSdk();

                // When the manifest value IS_LIVE is false or absent, logging is switched on. This
                // happens before init, so the log calls that follow are emitted.
                boolean isLive = ManifestReader.getBoolean(aActivity, "IS_LIVE", false);
                if (!isLive) NLog.turnLogOn();

                try {
                    NLog.e(KTag, "success to initialize RaltaTec SDK.");
                    // Runs after the instance is assigned, so any code reached from init through
                    // getInstance sees the same object.
                    mInstance.init(aActivity);

                    // A manifest flag decides whether sign-in starts right at first
                    // initialisation. Sign-in results then reach gpgsListener.
                    if(ManifestData.mgLoginGpgsAtBeginning(aActivity))
                    {
                        NLog.d(KTag,"login GPGs");
                        mInstance.loginGPGS();
                    }
                } catch (Exception e) {
                    // Any failure in init or GPGS sign-in lands here. The next non-null call then
                    // starts the full first-time setup again.
                    NLog.e(KTag, "Failed to initialize RaltaTec SDK.", e);
                    mInstance = null;
                }
            } else {
                // On later calls only the Activity and token are refreshed. The manifest flags and
                // the GPGS sign-in step are not repeated.
                try {
                    mInstance.init(aActivity);
                } catch (Exception e) {
                    // Dropping the instance here means the next call builds a new object with a
                    // new Events, and this call returns null.
                    mInstance = null;
                }
            }
        }

        // Returns null when aActivity is null, and also when initialisation failed in this call,
        // because mInstance was reset.
        return aActivity != null ? mInstance : null;
    }

    /**
     * Permissions functions
     */
    
    /**
     * Start the activity to request the user for permissions: the SDK's own storage permissions
     */
    public void checkPermissions(Activity aActivity) {
        // Defaults to the two external-storage permissions and delegates to the list overload.
        checkPermissions(aActivity, Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }


    /**
     * Start the activity to request the user for permissions
     */
    public void checkPermissions(Activity aActivity, List<String> aPermissions) {
        // Runtime permission requests exist only from API 23. On older versions nothing is
        // requested, since those permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> appPerms = new ArrayList<>();

            //Add any other string values passed
            if(aPermissions != null) {
                // A null list leaves appPerms empty, so the loop below does nothing and no request
                // is made.
                appPerms.addAll(aPermissions);
            }
            
            String[] perms = appPerms.toArray(new String[appPerms.size()]);
            
            // As soon as one permission is missing, the whole array is requested in a single call,
            // including entries already granted. The break stops the request from repeating. The
            // answer arrives through onRequestPermissionsResult with KMgPermissionsRequestCode.
            for (String perm : perms) {
                if(!SdkUtils.isPermissionGranted(aActivity, perm)){
                    ActivityCompat.requestPermissions(aActivity, perms, Constants.KMgPermissionsRequestCode);
                    break;
                }
            }
        }
    }

    /**
     * Ask for storage permissions on the first launch if they were never asked for before
     * @param aActivity
     * @return true if the permission dialog has been shown
     */
    public boolean askingForStoragePermissions(final Activity aActivity) {
        // Returned true only when the explanatory dialog was shown. That says nothing about
        // whether the permission is later granted.
        boolean bAskedForPermissions = false;
        
        //check external storage permissions
        if(!SdkUtils.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            
            // The prompt is offered only when the stored open count is 0. Any larger count skips
            // it even if the permission is still missing.
            int openAppsCount = SharedPreferencesManager.getInstance(aActivity).loadOpenCountApps();
            
            if(openAppsCount == 0){
                // A stored flag limits this prompt to one showing per stored-preferences lifetime.
                boolean isAlreadyAsking = SharedPreferencesManager.getInstance(aActivity).isAlreadyAskingForPermissions();
                if(isAlreadyAsking == false) {
                    NLog.d(KTag, "Asking for permissions");
                    StatusDialogFragment diag = StatusDialogFragment.newInstance(mActivity.getString(SdkUtils.msgAskingStoragePermissions), false);
                    // The system permission request is issued only after the user presses OK in
                    // the explanation dialog.
                    diag.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                        @Override
                        public void onOK() {                            
                            List<String> perms = new ArrayList<>();
                            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            checkPermissions(aActivity, perms);
                        }
                    });
                    // The dialog is attached to aActivity's fragment manager, while its text is
                    // read through mActivity.
                    diag.showDialog(aActivity.getFragmentManager());
                    
                    // Saved right after showing and before the user answers, so dismissing the
                    // dialog still counts as asked and this method will not show it again.
                    SharedPreferencesManager.getInstance(aActivity).saveAlreadyAskingForPermissions(true);
                    
                    bAskedForPermissions = true;
                }                
            }
        }
                
        return bAskedForPermissions;
    }

    /**
     * This will return true if permission has been granted, otherwise false
     *
     * @param aRequestCode
     * @param aPermissions
     * @return
     */
    public boolean onRequestPermissionsResult(int aRequestCode,
            String[] aPermissions,
            int[] aGrantResults,
            boolean aOpenInfoDialog)
    {
        // Stays false for foreign request codes, for any denial, and for an empty result array.
        boolean bPermissionsGranted = false;

        // Results for other request codes are ignored and return false, so the host can forward
        // every permission result here.
        if (aRequestCode == Constants.KMgPermissionsRequestCode) {            
            boolean bPermissionsNotGranted = false;            
            // A single denial marks the whole request as denied. For example, [GRANTED, DENIED]
            // gives false and may show the dialog, [GRANTED, GRANTED] gives true, and [] gives
            // false.
            for(int i=0; i<aGrantResults.length; i++){
                if(aGrantResults[i] == PackageManager.PERMISSION_DENIED){
                    //permission has been denied
                    bPermissionsNotGranted = true;
                    break;
                }
            }
            
            //permissions denied by the user
            if(bPermissionsNotGranted){
                //open pop-up describing that we need the permissions to continue
                if(aOpenInfoDialog){
                    // Shown only when the caller asks for it. It explains that the permissions are
                    // needed.
                    ConfirmDialogFragment cdf = ConfirmDialogFragment.newInstance(mActivity.getString(SdkUtils.msgPermissionsNeeded));
                    cdf.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener(){
                        // OK sends the user to the app's system settings page so the permission
                        // can be granted by hand.
                        @Override
                        public void onOK() {
                            //redirect to system settings
                            SdkUtils.openApplicationDetails(mActivity);
                        }
                        // Cancel finishes the attached Activity.
                        @Override
                        public void onCancel() {
                            //close application
                            mActivity.finish();
                        }
                    });
                    cdf.showDialog(mActivity.getFragmentManager());
                }
            }else if(aGrantResults.length > 0){ // an interrupted request delivers no results and grants nothing
                // Reached only for the SDK's request code when every result is granted.
                bPermissionsGranted = true;
            }
        }

        return bPermissionsGranted;
    }

    /**
     * This method is responsible to start login @{link RaltatecWelcomeActivity}
     * with the default login flags
     */
    public void login() {
        // The same default flag value is used by login(), fullScreenLogin(listener),
        // automaticLogin(boolean, listener) and switchAccount().
        int flags = 11;
        // Non-full-screen login with the standard login request code. The UI listener is not
        // changed.
        login(Constants.KMgLoginRequestCode, flags, false);        
    }

    /**
     * This method is responsible to start login @{link RaltatecWelcomeActivity}
     * @param aLoginFlags   Flags to active certain login method (Facebook, Google, Raltatec)
     */
    public void login(int aLoginFlags) {
        // Same as login() but with caller-chosen flags. The request code is still
        // KMgLoginRequestCode.
        login(Constants.KMgLoginRequestCode, aLoginFlags, false);
    }

    /**
     * This method is responsible to start full screen login @{link RaltatecWelcomeActivity}
     * with the default login flags
     *
     */
    public void fullScreenLogin() {
        // Passing null clears any UI listener left over from an earlier call.
        fullScreenLogin(null);
    }

    /**
     * This method is responsible to start full screen login @{link RaltatecWelcomeActivity}
     * with the default login flags
     *
     * @param listener the listener to be called after the login UI is shown
     */
    public void fullScreenLogin(MgUIListener listener) {
        int flags = 11;
        // Uses the shared default flags with the caller's listener.
        fullScreenLogin(flags, listener);
    }

    /**
     * This method is responsible to start full screen login @{link RaltatecWelcomeActivity}
     * @param aLoginFlags   Flags to active certain login method (Facebook, Google, Raltatec)
     */
    public void fullScreenLogin(int aLoginFlags) {
        // Caller-chosen flags with no listener, so any earlier listener is cleared.
        fullScreenLogin(aLoginFlags, null);
    }

    /**
     * This method is responsible to start full screen login @{link RaltatecWelcomeActivity}
     * @param aLoginFlags   Flags to active certain login method (Facebook, Google, Raltatec)
     * @param listener the listener to be called after the login UI is shown
     */
    public void fullScreenLogin(int aLoginFlags, MgUIListener listener) {
        // Stored before the activity starts so that notifyUIReady, when called once the login UI
        // is shown, can reach it.
        mMgUIListener = listener;

        login(Constants.KMgLoginRequestCode, aLoginFlags, true);
    }

    /**
     * Unlike login, the request-code extra is KMgAutomaticLoginRequestCode while the activity is
     * started with KMgLoginRequestCode. The welcome screen sees the automatic code, but the host's
     * onActivityResult receives the ordinary login code.
     */
    public void automaticLogin(int aLoginFlags, boolean aIsFullscreen, MgUIListener aListener) {

        NLog.d(KTag, "automaticLogin() Called. isFullScreen:" + aIsFullscreen);

        Intent i = new Intent(this.mActivity, RaltatecWelcomeActivity.class);

        // Replaces any earlier listener, including with null.
        this.mMgUIListener = aListener;

        i.putExtra("id.co.raltatec.android.sdk.login.enabledflags", aLoginFlags);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgAutomaticLoginRequestCode);
        i.putExtra("id.co.raltatec.android.sdk.login.fullscreen", aIsFullscreen);
        this.mActivity.startActivityForResult(i, Constants.KMgLoginRequestCode);
    }

    public void automaticLogin(boolean isFullScreen, MgUIListener listener) {
        int flags = 11;
        // Automatic login with the shared default flags.
        automaticLogin(flags, isFullScreen, listener);
    }

    /**
     * Does nothing when no listener is registered. The listener is kept after the call, so
     * repeated calls notify it again.
     */
    public void notifyUIReady(Constants.UIType uiType) {
        if (mMgUIListener != null) {
            mMgUIListener.onReady(uiType);
        }
    }

    /**
     * Private function to execute login procedure for certain @{link RaltatecWelcomeActivity} result
     * @param aRequestCode
     * @param aLoginFlags
     */
    private void login(int aRequestCode, int aLoginFlags, boolean aIsFullScreen) {
        // Shared by the public login overloads and switchAccount. Only the request code, flags and
        // full-screen choice differ between callers.
        NLog.d(KTag, "login() Called. isFullScreen:" + aIsFullScreen);

        Intent i = new Intent(this.mActivity, RaltatecWelcomeActivity.class);
        // These three extras are how the welcome activity learns the enabled login methods, its
        // purpose and its layout.
        i.putExtra("id.co.raltatec.android.sdk.login.enabledflags", aLoginFlags);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", aRequestCode);
        i.putExtra("id.co.raltatec.android.sdk.login.fullscreen", aIsFullScreen);
        // The same request code is used for the extra and for startActivityForResult, so the
        // result arrives back under the code the caller chose.
        this.mActivity.startActivityForResult(i, aRequestCode);
    }

    /**
     * Creates a manager bound to the attached Activity and starts authentication at once. The
     * manager is returned so the caller can keep a reference while the listener waits.
     */
    public AuthenticationManager authenticate(AuthenticationManagerListener aListener) {
        AuthenticationManager am = new AuthenticationManager(this.mActivity, aListener);
        
        am.authenticateForLogin();
        
        return am;        
    }

    /**
     * Same pattern as authenticate: the update check starts immediately, and results go to
     * aListener.
     */
    public UpdateManager checkForUpdate(UpdateManagerListener aListener) {
        NLog.d(KTag, "checkForUpdate() Called");
        UpdateManager um = new UpdateManager(this.mActivity, aListener);
        
        um.checkForUpdateL();
        
        return um;
    }

    /**
     * This method will parse the response and will create the @{link SMember} object
     *
     * @param aData data of the activity result
     * @return object of SMember
     */
    public static SMember IntentToMember(Intent aData)
    {
        // Stays null when aData is null, so callers must check the result.
        SMember member = null;

        if(aData != null)
        {
            // Missing extras fall back to defaults: id -1, both booleans false, wallet balance 0,
            // and null for the strings. For example, an Intent holding only a username yields a
            // member with id -1 and balance 0.
            member = new SMember(
                    aData.getLongExtra("id.co.raltatec.android.sdk.member.id", -1L),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.username"),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.fullname"),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.mg_token"),
                    aData.getBooleanExtra("id.co.raltatec.android.sdk.member.vip", false),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.email"),
                    aData.getBooleanExtra("id.co.raltatec.android.sdk.member.temporary_guest", false),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.login_source"),
                    aData.getIntExtra("id.co.raltatec.android.sdk.wallet.balance", 0),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.image_url"));
        }

        return member;
    }

    /**
     * This method will parse the response and will create the @{link SGameServer} object
     *
     * @param aData data of the activity result
     * @return object of SGameServer
     */
    public static SGameServer IntentToServer(Intent aData)
    {
        // Reads the selected server as a Parcelable. It returns null for a null Intent and also
        // when the extra is absent.
        NLog.d(KTag, "IntentToServer() Called");
        SGameServer gameServer = null;

        if(aData != null)
        {
            gameServer = aData.getParcelableExtra("id.co.raltatec.android.sdk.server.selected");
        }

        return gameServer;
    }

    /**
     * The only display* screen started for a result, under KMgServerSelectionRequestCode. The
     * profile, support and top-up-history screens use startActivity and report nothing back.
     */
    public void displayServerList() {
        NLog.d(KTag, "displayServerList() Called");

        Intent i = new Intent(this.mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgServerSelectionRequestCode);
        this.mActivity.startActivityForResult(i, Constants.KMgServerSelectionRequestCode);
    }

    public void displayUserProfile() {
        NLog.d(KTag, "displayUserProfile() Called");

        // The request-code extra alone tells the welcome activity which screen to show.
        Intent i = new Intent(this.mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgUserProfileWebViewRequestCode);
        this.mActivity.startActivity(i);
    }

    public void displayContactSupport() {
        NLog.d(KTag, "displayContactSupport() Called");
        // Same welcome activity, with the support request code as the screen selector.
        Intent i = new Intent(this.mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgSupportWebViewRequestCode);
        this.mActivity.startActivity(i);
    }

    public void displayTopupHistory() {
        NLog.d(KTag, "displayTopupHistory() Called");
        // Same welcome activity, with the top-up-history request code as the screen selector.
        Intent i = new Intent(this.mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgTopupHistoryWebViewRequestCode);
        this.mActivity.startActivity(i);
    }

    /**
     * Logs out without asking. logout and switchAccount call it after their confirmation dialogs.
     */
    public void silentLogout() {
        NLog.d(KTag, "silentLogout() Called");
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        // The user id and login source are read before logoutUser, so the logout event carries the
        // departing user even if logoutUser clears those values.
        String userId = mngr.loadLastUserId();
        String lastLoginSource = mngr.loadLoginSource();
        mngr.logoutUser();
        // Needs init to have run. Otherwise events() is null.
        events().onLogout(userId, lastLoginSource);

    }

    /**
     * This method will return the last game server selected by the user.
     * @return
     */
    public SGameServer getLastServerInfo() {
        // Returns whatever was last saved. After setServerInfo, that is the object built there,
        // with only the server id taken from the caller.
        NLog.d(KTag, "getLastServerInfo() Called");
        return SharedPreferencesManager.getInstance(mActivity).loadLastServer();
    }

    public void loginToServer(long aServerId) {
        // Alias for setServerInfo.
        setServerInfo(aServerId);
    }

    /**
     * Saves the selection locally, posts it when a token is known, refreshes analytics user
     * attributes and logs a login event that carries the server id.
     */
    public void setServerInfo(long aServerId) {
        NLog.d(KTag, "setServerInfo() Called; serverId=" + aServerId);

        //get shared preferences manager
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mActivity);

        // Only aServerId comes from the caller. The other constructor arguments are fixed
        // literals.
        SGameServer gs = new SGameServer(-2, aServerId, -1, "", false, "localhost", -1);

        // Saved before any network call, so the local selection is updated even when no token is
        // stored.
        prefs.saveLastServer(gs);

        // post server data to the server
        if (mToken != null)
        {
            // Only runs when init loaded a non-null token from preferences.
            MgSdkOkHttp3RequestFactory.getInstance(mActivity).getServerSelectionRequestPckg(aServerId,
                                                         mToken,
                                                         new MgSdkOkHttp3RequestFactory.MOkHttpListener()
            {
                @Override
                public void OnOkComplete(int aStatusCode, byte[] aResponse)
                {

                }
            });
        }

        NLog.d(KTag, "setting attributes to analytics");
        // Goes through getInstance, which also re-runs init and reloads mToken. It runs after
        // saveLastServer, so attributes read back from stored preferences reflect the new
        // selection.
        RaltatecAndroidSdk.getInstance(mActivity).events().setUserAttributes();

        // log the login event
        if (prefs.loadLoginSource().equalsIgnoreCase("Platform") || prefs.loadLoginSource().equalsIgnoreCase("PlayNow")) {
            // A source of "Platform" or "PlayNow", in any letter case, logs a plain login. Any
            // other source logs a social login. In both cases the server id is sent as a decimal
            // string, for example 42 becomes "42".
            events().onLogin(prefs.loadLastUserId(), prefs.loadLoginSource(), String.valueOf(aServerId));
        }
        else {
            // Reached for every login source not matched above.
            events().onSocialLogin(prefs.loadLastUserId(), prefs.loadLoginSource(), String.valueOf(aServerId));
        }
    }

    /**
     * Asks for confirmation first. The session is cleared only if the user presses OK.
     */
    public void logout(ILogoutListener listener) {
        NLog.d(KTag, "logout() Called");

        // The message comes from SDK resources through the attached Activity.
        String message = mActivity.getString(SdkUtils.msgLogoutConfirm);

        ConfirmDialogFragment cdf = ConfirmDialogFragment.newInstance(message);
        cdf.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener(){
            @Override
            public void onOK() {
                // Logout runs before the callback, so the session is already cleared when the
                // listener sees true.
                silentLogout();
                if (listener != null) {
                    listener.onLogoutResult(true);
                }
            }
            @Override
            public void onCancel() {
                // Cancelling keeps the session and reports false to the listener, if one was
                // given.
                if (listener != null) {
                    listener.onLogoutResult(false);
                }
            }
        });
        cdf.showDialog(mActivity.getFragmentManager());
    }

    /**
     * Default flags, non-full-screen.
     */
    public void switchAccount() {
        int flags = 11;
        switchAccount(flags, false);
    }

    /**
     * Asks for confirmation, then logs out and starts login with KMgSwitchAccountRequestCode so
     * the host can tell this result apart from an ordinary login.
     */
    public void switchAccount(final int aLoginFlags, final boolean isFullScreen) {
        NLog.d(KTag, "switchAccount() Called");
        String message = mActivity.getString(SdkUtils.mgReloginConfirm);

        ConfirmDialogFragment cdf = ConfirmDialogFragment.newInstance(message);
        cdf.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener(){
            @Override
            public void onOK() {
                // Logout comes first so the new login starts from a cleared stored session.
                silentLogout();
                login(Constants.KMgSwitchAccountRequestCode, aLoginFlags, isFullScreen);
            }
            @Override
            public void onCancel() { /* Nothing to do */ }
        });
        cdf.showDialog(mActivity.getFragmentManager());
    }

    public void purchase(int aPlayerLevel) {
        // Each purchase overload fills in missing values and ends in openTopupView: null for
        // strings and 0 for the point amount.
        purchase(aPlayerLevel, null);
    }

    public void purchase(int aPlayerLevel, String aOtherParam) {
        // Overloads without a SKU pass null and 0, and openTopupView then leaves both extras out.
        purchase(aPlayerLevel, null, 0, aOtherParam, null);
    }

    public void purchase(int aPlayerLevel, String aOtherParam, String aDescription) {
        purchase(aPlayerLevel, null, 0, aOtherParam, aDescription);
    }

    public void purchase(int aPlayerLevel, String aSku, int aPointAmount) {
        purchase(aPlayerLevel, aSku, aPointAmount, null);
    }

    public void purchase(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam) {
        purchase(aPlayerLevel, aSku, aPointAmount, aOtherParam, null);
    }

    public void purchase(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam, String aDescription) {
        // Single funnel for all purchase overloads.
        openTopupView(aPlayerLevel, aSku, aPointAmount, aOtherParam, aDescription);
    }

    /**
     * Open the topup views based on server requirements
     * @param aPlayerLevel
     * @param aSku
     * @param aPointAmount
     * @param aOtherParam
     * @param aDescription
     */
    private void openTopupView(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam, String aDescription) {

        NLog.d(KTag, "openTopupView() Called; aPlayerLevel=" + aPlayerLevel +
                                                     ", SKU=" + aSku +
                                                  ", amount=" + aPointAmount +
                             ", otherParam=" + aOtherParam +
                             ", desc=" + aDescription);

        // Defaults to true and changes only when the Google channel is usable. Without Google, the
        // premium channel is always offered.
        boolean bOpenPremium = true;
        // Manifest-configured minimum player level for the premium channel. A negative value means
        // there is none.
        int levelToOpen = ManifestData.getTopupChannelLevel(mActivity);
        
        //get availability of google wallet
        boolean bOpenGoogle = ManifestData.getEnableGoogleWallet(mActivity);

        //check if google play services available on the device
        bOpenGoogle &= GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
        
        // Example with threshold 10 and Google usable: level 5 gives flags 1, level 12 gives 3,
        // and a threshold of -1 gives 1. With Google unusable, or disabled in the manifest, the
        // flags are 2 at any level.
        if(bOpenGoogle){
            if(levelToOpen < 0){
                //a negative level means it doesn't have a premium channel to open at all
                bOpenPremium = false;
            }else if(aPlayerLevel < levelToOpen) {
                //we need it to close if player level is below topup view
                bOpenPremium = false;
            }else {
                bOpenPremium = true;
            }            
        }


        // Bit 1 is set when the Google channel is usable, and bit 2 when the premium channel
        // opens. The top-up activity reads the combined value.
        int channelFlags = 0;
        if (bOpenGoogle) {
            channelFlags |= 1;
        }

        if (bOpenPremium) {
            channelFlags |= 2;
        }


        Intent i = new Intent(mActivity, RaltatecTopupActivity.class);

        i.putExtra("id.co.raltatec.android.sdk.paymentchannels", channelFlags);

        // Optional extras are added only when they carry a value: a non-null SKU, an amount above
        // 0, a non-null other parameter, a level above 0 and a non-empty description.
        if (aSku != null) i.putExtra("id.co.raltatec.android.sdk.topup.sku", aSku);

        if (aPointAmount > 0) i.putExtra("id.co.raltatec.android.sdk.topup.pointAmount", aPointAmount);

        if (aOtherParam != null) i.putExtra("id.co.raltatec.android.sdk.topup.otherParam", aOtherParam);

        if (aPlayerLevel > 0) i.putExtra("id.co.raltatec.android.sdk.topup.characterLevel", aPlayerLevel);

        if (aDescription != null && !aDescription.isEmpty()) i.putExtra("id.co.raltatec.android.sdk.topup.description", aDescription);

        // Started for a result under KMgTopupRequestCode.
        mActivity.startActivityForResult(i, Constants.KMgTopupRequestCode);
    }

    /**
     * This will return true if a user is logged in and is marked as a temporary guest
     *
     * @return
     */
    public boolean isGuestAccount() {
        // Both a stored username and the temporary-guest flag are required. A guest flag without a
        // username gives false.
        NLog.d(KTag, "isGuestAccount() Called");
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        String username = mngr.loadLastUsername();
        boolean bIsGuest = mngr.loadIsTemporaryGuest();
        return username != null && bIsGuest;
    }

    /**
     * Returns true only when it has launched the credential-update screen. Not being logged in and
     * already being verified both give false.
     */
    private boolean verifyGuestAccount(int aRequestCode)
    {
        boolean bRes = true; 
        NLog.d(KTag, "verifyGuestAccount() Called; requestCode=" + aRequestCode);
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        String username = mngr.loadLastUsername();
        boolean bIsGuest = mngr.loadIsTemporaryGuest();
        
        // With no stored username the user counts as not logged in, and nothing is launched.
        if (username != null)
        {
            if (bIsGuest)
            {
                NLog.d(KTag, String.format("The user account %s is a guest account, will verify.", username));
                Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
                // The credential-update flag and the request code are the only extras sent.
                intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
                intent.putExtra("id.co.raltatec.android.sdk.requestCode", aRequestCode);
                // For example, username "abc" with the guest flag set launches this screen and
                // returns true. The same user without the flag returns false.
                mActivity.startActivityForResult(intent, aRequestCode);                
            }
            else
            {
                NLog.d(KTag, String.format("The user account %s is already verified.", username));
                bRes = false;
            }            
        }
        else
        {
            // User not logged in, exit.
            NLog.d(KTag, "The user is not logged in, exiting account verification.");
            bRes = false;
        }

        return bRes;
    }    

    public boolean verifyGuestAccount() {
        // Public entry point using the SDK's own verification request code.
        return verifyGuestAccount(Constants.KMgVerifyGuestAccountRequestCode);
    }

    public int getVersionCode() {
        NLog.d(KTag, "getVersionCode() Called");
        // Both version getters just delegate to the request factory's static values.
        return MgSdkOkHttp3RequestFactory.getVersionCode();
    }

    public String getVersionName() {
        NLog.d(KTag, "getVersionName() Called");
        return MgSdkOkHttp3RequestFactory.getVersionName();
    }

    /**
     * Open the rating dialog for player level 1
     */
    public void openRatingDialog() {
        // Uses level 1, so only manifest thresholds of 1 or less can be met on level.
        openRatingDialog(1);
    }

    /**
     * Open dialog to give rating
     * @param level
     */
    public void openRatingDialog(int level) {
        // Shows the rating dialog only when all conditions below hold. It then records that the
        // dialog was offered.
        NLog.d(KTag, "openRatingDialog(level) Called");
        final SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);

        boolean hasGivenRating = mngr.hasGivenRating();
        int loginCounter = mngr.loadLoginRatingCounter();
        // Manifest thresholds for the player level and the stored login counter.
        int levelToOpen = ManifestData.getOpenRatingLevel(mActivity);
        int loginToOpen = ManifestData.getOpenRatingLogin(mActivity);
        
        // minimum rating for which the user is sent to the Play Store
        int minRating = ManifestData.getMinimumRatingForGoogle(mActivity);

        NLog.d(KTag, 
               "level: " + level + 
               "\n minRating: " + minRating +
               "\n hasGivenRating: " + hasGivenRating + 
               "\n loginCounter: " + loginCounter +
               "\n levelToOpen: " + levelToOpen +
               "\n loginToOpen: " + loginToOpen);
        // Example with levelToOpen 5 and loginToOpen 3: level 6 with counter 2 shows nothing, and
        // level 6 with counter 3 shows the dialog, provided no rating is recorded.
        if(!hasGivenRating && levelToOpen <= level && loginToOpen <= loginCounter) {   
            
            RatingDialogFragment rdf = RatingDialogFragment.newInstance(mActivity.getString(SdkUtils.msgRatingMessage));
            rdf.setRatingDialogFragmentListener(new RatingDialogFragment.RatingDialogFragmentListener(){
                @Override
                public void onSubmit(float rating) {
                    // The rating is saved for every submission, whatever its value.
                    mngr.saveRating(rating);
                    // For example, with a minimum of 4, a rating of 4.5 opens the store and 3 does
                    // not.
                    if(rating >= minRating) {
                        String appPackageName = mActivity.getPackageName();
                        try {
                            // Tries the market: scheme first and falls back to the web listing
                            // when no app can handle it.
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                    // The rating event and the closing message follow every submission, including
                    // low ratings.
                    events().onRate(rating);
                    String emailAddress = ManifestData.getPlatform(mActivity).getSupportEmailAddress();
                    
                    // The finish text is joined directly with the platform's support email
                    // address.
                    SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgRatingMessageFinish)+emailAddress, false);
                }
                // Cancelling resets the stored login counter, so the login threshold must be
                // reached again.
                @Override
                public void onCancel() {
                    //restart counter on login rating dialog
                    mngr.saveLoginRatingCounter(0);
                }
            });
            // The given-rating flag is saved right after the dialog is shown, before the user
            // submits or cancels.
            rdf.showDialog(mActivity.getFragmentManager());
                    
            //update user the user has already open the dialog once
            mngr.saveHasGiveRating();
        }
    }

    /**
     * Opens the store listing with no dialog, using the same market-then-web fallback. The
     * given-rating flag is saved whether or not the user actually rates.
     */
    public void silentRateApps() {
        String appPackageName = mActivity.getPackageName();
        try {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), Constants.KMgRatingRequestCode);
        } catch (ActivityNotFoundException anfe) {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), Constants.KMgRatingRequestCode);
        }
        
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);        
        mngr.saveHasGiveRating();
    }

    public void openAbout() {        
        NLog.d(KTag, "openAbout() Called");
            
        // Shown through the attached Activity's fragment manager.
        AboutDialogFragment adf = AboutDialogFragment.newInstance(mActivity.getString(SdkUtils.msgRatingMessage));
        adf.showDialog(mActivity.getFragmentManager());
    }

    /**
     * Reads the token fresh from preferences rather than using mToken. A null or empty token only
     * logs an error.
     */
    public void displayUserCenter(){
        NLog.d(KTag, "displayUserCenter() Called");
        String token = SharedPreferencesManager.getInstance(mActivity).loadMgToken();
        if(token != null && token.length() > 0){
            Intent i = new Intent(mActivity, RaltatecUserCenterActivity.class);
            i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgUserCenterRequestCode);
            mActivity.startActivity(i);
        }else{
            NLog.e(KTag, "User not logged in");
        }
    }

    // Google Play Game Services
    public void loginGPGS()
    {
        // The listener is passed so that sign-in results reach gpgsListener.onSignedIn.
        GooglePlayGameServicesExecutor gpgsExecutor = GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener);
        gpgsExecutor.signIn();
    }

    public void openGPGSAchievements()
    {
        // The listener is passed here too, so a sign-in tagged for achievements can reopen this
        // screen through onSignedIn.
        GooglePlayGameServicesExecutor gpgsExecutor = GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener);
        gpgsExecutor.displayAchievements();
    }

    public void unlockAchievement(String aAchievementId)
    {
        NLog.d(KTag,"unlock Achievement: " + aAchievementId);
        // Events.onAchieveLevel and Events.onTopup also call this method to unlock configured
        // achievements.
        GooglePlayGameServicesExecutor.getInstance(mActivity).unlockAchievement(aAchievementId);
    }

    public void unlockIncrementalAchievement(String aAchievementId, int aValue)
    {
        NLog.d(KTag,"unlock Incremental Achievement: " + aAchievementId);
        // Forwards the id and step value unchanged to the executor.
        GooglePlayGameServicesExecutor.getInstance(mActivity).unlockIncrementalAchievement(aAchievementId,aValue);
    }

    public void setLeaderboard(String aLeaderboardId, int aScore)
    {
        NLog.d(KTag,"set Leaderboard: " + aLeaderboardId);
        // Forwards the leaderboard id and score unchanged.
        GooglePlayGameServicesExecutor.getInstance(mActivity).setLeaderboard(aLeaderboardId, aScore);
    }

    /**
     * Uses the Activity passed in rather than the attached mActivity.
     */
    public void openCashOut(Activity aActivity, CashOutManager.CashOutListener aListener) {
        NLog.d(KTag, "openCashOut() Called");
        
        CashOutManager manager = CashOutManager.getInstance(aActivity);
        manager.openCashOutDialog(aActivity, aListener);
    }

    /**
     * on activity result for all activities open
     * @param aRequestCode
     * @param aResultCode
     * @param aIntent
     */
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent)
    {        
        //Google Play Game Services on activity result
        GooglePlayGameServicesExecutor.getInstance(mActivity).onActivityResult(aRequestCode, aResultCode, aIntent);
        // Every result is forwarded to both handlers, whatever its request code. Login, top-up and
        // server-selection results are not handled here and must be read by the host.
        CashOutManager.getInstance(mActivity).onActivityResult(aRequestCode, aResultCode, aIntent);
    }

    // ---------------------------------------
    // Inner Classes
    // ---------------------------------------

    public class Events {
        // Instance attributes
        private Context mContext;
        /**
         * Receives every analytics call made through this wrapper.
         */
        private EventLogger mEventLogger;

        public Events(Context context) {
            NLog.d("Events", "Events(Context context) called");
            // The application context is kept for the logging calls, so the wrapper does not
            // depend on any one Activity's lifetime.
            this.mContext = context.getApplicationContext();
            // The logger itself is built from the passed context, with a fixed numeric argument.
            this.mEventLogger = EventLoggerFactory.newLogger(context, 267);
            this.mEventLogger.setUseDefaultCategoryName(true);
        }

        /**
         * Copies the stored user id, username, email, login source and last server id, plus the
         * manifest product id, into one Bundle for the logger. Values missing from preferences go
         * in as null.
         */
        public void setUserAttributes() {
            NLog.d("Events", "setUserAttributes() Called");
            SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mContext);

            Bundle userAttributesBundle = new Bundle();
            userAttributesBundle.putString(UserAttributes.USER_ID.toString(), prefs.loadLastUserId());
            userAttributesBundle.putString(UserAttributes.USER_NAME.toString(), prefs.loadLastUsername());
            userAttributesBundle.putString(UserAttributes.USER_EMAIL.toString(), prefs.loadLastEmail());
            userAttributesBundle.putString(UserAttributes.PRODUCT_ID.toString(), ManifestData.getProductId(mContext));
            userAttributesBundle.putString(UserAttributes.LOGIN_FROM.toString(), prefs.loadLoginSource());
            userAttributesBundle.putString(UserAttributes.GAME_SERVER.toString(), prefs.loadLastServerId());

            this.mEventLogger.setUserAttributes(this.mContext, userAttributesBundle);
        }

        /**
         * All logEvent overloads pass the application context. They differ only in whether the
         * event is a TEvent or a free string, and whether a value and a parameter Bundle are
         * included.
         */
        public void logEvent(TEvent event) {
            this.mEventLogger.log(this.mContext, event);
        }

        public void logEvent(String event) {
            this.mEventLogger.log(this.mContext, event);
        }

        public void logEvent(TEvent event, double value) {
            this.mEventLogger.log(this.mContext, event, value);
        }

        public void logEvent(String event, double value) {
            this.mEventLogger.log(this.mContext, event, value);
        }

        public void logEvent(TEvent event, Bundle params) {
            this.mEventLogger.log(this.mContext, event, params);
        }

        public void logEvent(String event, Bundle params) {
            this.mEventLogger.log(this.mContext, event, params);
        }

        public void logEvent(TEvent event, double value, Bundle params) {
            this.mEventLogger.log(this.mContext, event, value, params);
        }

        public void logEvent(String event, double value, Bundle params) {
            this.mEventLogger.log(this.mContext, event, value, params);
        }

        /**
         * The lifecycle forwarders use the caller's context instead of mContext. The host should
         * call them from the matching Activity callbacks.
         */
        public void onActivateApp(Context context) {
            this.mEventLogger.activate(context);
        }

        public void onDeactivateApp(Context context) {
            this.mEventLogger.deactivate(context);
        }

        public void onStart(Context context) {
            this.mEventLogger.onStart(context);
        }

        public void onStop(Context context) {
            this.mEventLogger.onStop(context);
        }

        public void onDestroy(Context context) {
            this.mEventLogger.onDestroy(context);
        }

        /**
         * Passes the caller's label through with the resume call.
         */
        public void onResume(Context context, String label) {
            this.mEventLogger.onResume(context, label);
        }

        public void onPause(Context context) {
            this.mEventLogger.onPause(context);
        }

        public void onBackPressed(Context context) {
            this.mEventLogger.onBackPressed(context);
        }

        public void onSaveInstanceState(Context context, Bundle outState) {
            this.mEventLogger.onSaveInstanceState(context, outState);
        }

        public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
            this.mEventLogger.onRestoreInstanceState(context, savedInstanceState);
        }

        public void onNewIntent(Context context, Intent newIntent) {
            this.mEventLogger.onNewIntent(context, newIntent);
        }

        /**
         * Called by setServerInfo for login sources other than the two plain ones.
         */
        public void onSocialLogin(String userId, String method, String aServerId) {
            this.mEventLogger.logSocialLogin(this.mContext, userId, method, aServerId);
        }

        public void onConsumeCredits(String userId, String itemName, int quantity, double totalPrice) {
            this.mEventLogger.logConsumeCredits(this.mContext, userId, itemName, quantity, totalPrice);
        }

        public void onCharacterCreation(String characterClass) {
            this.mEventLogger.logCharacterCreation(this.mContext, characterClass);
        }

        public void onCompleteTutorial(String userId, boolean success) {
            this.mEventLogger.logCompleteTutorial(this.mContext, userId, success);
        }

        public void onPurchaseItem(String userId, String type, int count, double price, String currency) {
            this.mEventLogger.logPurchase(this.mContext, userId, type, count, price, currency);
        }

        public void onUseItem(String userId, String itemName, int quantity) {
            this.mEventLogger.logUseItem(this.mContext, userId, itemName, quantity);
        }

        /**
         * Logs the level together with the last stored server id, then unlocks level achievements.
         */
        public void onAchieveLevel(int level) {
            String serverId = SharedPreferencesManager.getInstance(mContext).loadLastServerId();
            this.mEventLogger.logAchieveLevel(this.mContext, level, serverId);

            // mActivity here is the outer SDK's attached Activity, since Events is a non-static
            // inner class.
            SAchievementList achievementList = SdkUtils.getAchievements(mActivity, SdkUtils.mgGpgsAchievementLevel);
            if(achievementList != null && achievementList.getAchievements() != null && achievementList.getAchievements().size() > 0 ) {

                for (SAchievement achievement : achievementList.getAchievements()) {
                    // Every achievement whose value is at or below the level is unlocked,
                    // including ones unlocked before. For example, thresholds 5, 10 and 20 at
                    // level 12 unlock the first two.
                    if (level >= achievement.getValue()) {
                        unlockAchievement(achievement.getAchievementId());
                    }
                }

            }
        }

        public void onUnlockAchievement(String userId, String type, String description) {
            this.mEventLogger.logUnlockAchievement(this.mContext, userId, type, description);
        }

        public void onRewarded(double amount, String reason) {
            this.mEventLogger.logRewarded(this.mContext, amount, reason);
        }

        /**
         * Logs the top-up as a purchase of type "gamecredits" for the stored user id, then unlocks
         * a VIP achievement.
         */
        public void onTopup(int amount, double price, String currency) {
            this.mEventLogger.logPurchase(this.mContext, SharedPreferencesManager.getInstance(mContext).loadLastUserId(), "gamecredits", amount, price, currency);

            SAchievementList achievementList = SdkUtils.getAchievements(mActivity, SdkUtils.mgGpgsAchievementVip);
            // A null or empty configured list skips the unlocking step.
            if(achievementList != null && achievementList.getAchievements() != null && achievementList.getAchievements().size() > 0 ) {

                // only the first VIP achievement is unlocked
                for (SAchievement achievement : achievementList.getAchievements()) {
                    unlockAchievement(achievement.getAchievementId());
                    break;
                }

            }
        }

        /**
         * Called by setServerInfo for the "Platform" and "PlayNow" sources.
         */
        public void onLogin(String userId, String type, String aServerId) {
            this.mEventLogger.logLogin(this.mContext, userId, type, aServerId);
        }

        /**
         * Called by silentLogout with the values read before logoutUser ran.
         */
        public void onLogout(String userId, String type) {
            this.mEventLogger.logLogout(this.mContext, userId, type);
        }

        public void onRegistration(String type) {
            this.mEventLogger.logCompleteRegistration(this.mContext, type);
        }

        public void onInvite(String userId, String type, String medium) {
            this.mEventLogger.logInvite(this.mContext, userId, type, medium);
        }

        public void onBook(String userId, String type, double price, String currency) {
            this.mEventLogger.logBook(this.mContext, userId, type, price, currency);
        }

        public void onEngage(String userId, String type, String description) {
            this.mEventLogger.logEngage(this.mContext, userId, type, description);
        }

        public void onReengage(String userId, String type, String description) {
            this.mEventLogger.logReengage(this.mContext, userId, type, description);
        }

        public void onDisplay(String[] ids, String type, String location) {
            this.mEventLogger.logDisplay(this.mContext, ids, type, location);
        }

        public void onNavigate(String location) {
            this.mEventLogger.logNavigate(mContext, location);
        }

        public void onSelect(String[] ids, String type) {
            this.mEventLogger.logSelect(this.mContext, ids, type);
        }

        /**
         * Called after every submission in the rating dialog.
         */
        public void onRate(float rating) {
            this.mEventLogger.logRate(this.mContext, rating);
        }

        public void onMissionStart(String userId, String missionType) {
            this.mEventLogger.logMissionStart(this.mContext, userId, missionType);
        }

        /**
         * Forwards the mission outcome and reward details unchanged.
         */
        public void onMissionComplete(String userId, String missionType, boolean aIsSuccess, double aRewardedAmount, String aRewardedCurrency, String aRewardedItem) {
            this.mEventLogger.logMissionComplete(this.mContext, userId, missionType, aIsSuccess,  aRewardedAmount,  aRewardedCurrency, aRewardedItem);
        }
    }
}
