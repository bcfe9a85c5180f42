/*
 * Runs the SDK's sign-in screen: it reads the request code, enabled flags, fullscreen and
 * update-credentials extras from the launching intent, then either shows a verification dialog or
 * starts InitializationManager. onInitComplete routes by request code to server selection, a web
 * view, automatic login or the welcome dialog. Each dialog's buttons call AccountManager, whose
 * callbacks (onSuccess, onFailed, Smart Lock events) decide the next dialog or end the activity.
 * One tracked dialog at a time lives in mOpenedDialog: every open method dismisses it, shows the
 * new one and stores it. Success returns RESULT_OK with the last stored member.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManagerListener;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.AccountListDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ForgotPasswordDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ServerDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for five callback sources: list item clicks, AccountManager results,
 * initialization completion, Smart Lock credential events, and login or delete actions from the
 * account list adapter.
 */
public class RaltatecWelcomeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, AccountManagerListener, InitializationManagerListener,
        SmartlockManagerListener, AccountListAdapter.AccountListAdapterListener {
    private static final String KTag = "RaltatecWelcomeActivity";
    /**
     * Shared accounts from loadSharedAccount(true). The list is replaced on each load in
     * onCredentialRetrieved and openAccountListDialog, and doDeleteAccount removes from it before
     * notifying the adapter.
     */
    private List<SAccount> mAccounts = new ArrayList<SAccount>();
    /**
     * Enabled-login flags from the intent, default 0; they are only passed on to
     * WelcomeDialogFragment.newInstance.
     */
    private int mFlags = 0;
    /**
     * When true and the welcome dialog is the tracked dialog, both back presses and
     * dismissOpenedDialog leave that dialog in place.
     */
    private boolean mIsFullScreen = false;
    /**
     * Set true only when Smart Lock fallback finds more than one shared account, and reset by
     * doAutomaticLogin. onResume reopens the welcome dialog only if this and mIsFullScreen are
     * true and mDoLoginAccount is false.
     */
    private boolean mShowFullScreen = false;
    /**
     * Set when exactly one shared account is logged in automatically. onFailed then passes it as
     * exitOnBack, and in automatic-login mode dismissing the login dialog ends the activity
     * instead of returning to the welcome dialog.
     */
    private boolean mDoLoginAccount = false;
    /**
     * Last account given to doLoginAccount, possibly null; onFailed uses it to prefill the login
     * dialog on KErrPermissionDenied.
     */
    private SAccount mAccount = null;

    private InitializationManager mInitMgr;
    /**
     * The dialog currently on screen as far as this activity knows. It is compared by class simple
     * name in isDialogAlreadyOpened so that an open method does not stack a second copy of the
     * same dialog.
     */
    private DialogFragment mOpenedDialog;

    private AccountManager mAccountMgr;
    private SharedSettingsManager mSharedSettingsMgr;
    /**
     * Request code from the intent, 0 when absent; onInitComplete and openInitializationUI compare
     * it with Constants codes to pick the first screen.
     */
    private int mRequestCode;
    /**
     * When true, onCreate shows the verify dialog and skips initialization, registration submits
     * doUpdateCredentials, and back asks for confirmation.
     */
    private Boolean mUpdateCredentialsMode = false;
    private AccountListAdapter mAccountAdapterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate(savedInstanceState) called");

        super.onCreate(savedInstanceState);
        // The managers are created before the intent is read because the verify dialog's callbacks
        // use mAccountMgr even when initialization is skipped.
        mSharedSettingsMgr = SharedSettingsManager.getInstance(this);
        mInitMgr = new InitializationManager(this, this);
        mAccountMgr = AccountManager.getInstance(this, this);

        Intent intent = getIntent();
        // Without extras every field keeps its default: request code 0, flags 0, not fullscreen,
        // normal mode.
        if (intent != null && intent.getExtras() != null) {
            mRequestCode = intent.getIntExtra("id.co.raltatec.android.sdk.requestCode", 0);
            mFlags = intent.getIntExtra("id.co.raltatec.android.sdk.login.enabledflags", 0);
            mIsFullScreen = intent.getBooleanExtra("id.co.raltatec.android.sdk.login.fullscreen", false);
            mUpdateCredentialsMode = intent.getBooleanExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", false);

            if (mUpdateCredentialsMode) {
                String message = "";
                // The verify message stays empty unless the request code is one of the two guest
                // verification codes, for top-up or cash-out.
                if (mRequestCode == Constants.KMgOnTopupVerifyGuestRequestCode || mRequestCode == Constants.KMgOnCashOutVerifyGuestRequestCode) {
                    message = getString(SdkUtils.lblNeedTopupVerification);
                }

                VerifyDialogFragment verifyDialog = VerifyDialogFragment.newInstance(message);
                verifyDialog.setVerifyDialogFragmentClickListener(new VerifyDialogFragment.VerifyDialogFragmentClickListener() {
                    @Override
                    public void onVerifyFacebook() {
                        // Facebook binding shows the connecting dialog first; a failed bind comes
                        // back through onBindFacebookFailed, which then offers registration.
                        showConnectingToPlatformDialog(false);
                        mAccountMgr.doBindFacebookAccount();
                    }

                    @Override
                    public void onVerifyEmailAndPassword() {
                        openRegistrationDialog();
                    }
                });

                verifyDialog.showDialog(getFragmentManager());
                // Returning here skips setContentView and initL, so in update-credentials mode
                // this path never reaches onInitComplete.
                return;
            }
        }

        setContentView(mBlankActvityLayoutId);
        // The connecting dialog stays up until onInitComplete calls hideLoadingDialog.
        showConnectingToPlatformDialog(false);

        mInitMgr.initL();
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
        NLog.d(KTag, "onItemClick() called");

        // A null item is reported as an unknown username. Play now accounts authenticate straight
        // from their stored token; any other account opens the login dialog prefilled with it and
        // exitOnBack false.
        SAccount account = (SAccount) aParent.getItemAtPosition(aPosition);
        if (account == null) {
            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.msgUsernameNotExist), false);
        } else {
            // The play-now origin is saved before authentication starts, so preferences record how
            // this session was begun.
            mPrefsManager.saveIsLoginFromPlayNow(account.isPlayNowAccount());

            if (account.isPlayNowAccount()) {
                showConnectingToPlatformDialog(false);
                mAccountMgr.doAuthenticatePlayNowToken(account.getToken());
            } else {
                openMGLoginDialog(account, false);
            }
        }
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        NLog.d(KTag, "onActivityResult: " + aRequestCode + "-" + aResultCode);
        // Every result is forwarded to AccountManager unchanged after the base class has handled
        // it.
        mAccountMgr.onActivityResult(aRequestCode, aResultCode, aData);
    }

    @Override
    public void onInitComplete(TError aError, String aMessage) {
        NLog.d(KTag, "onInitComplete - called");

        hideLoadingDialog();
        // With no error the request code chooses the screen; for example
        // KMgTopupHistoryWebViewRequestCode opens top-up history with aFromActivity true, so
        // closing that web view finishes the activity. Any error shows the connection-problem
        // status dialog instead.
        if (aError == TError.KErrNone) {
            if (mRequestCode == Constants.KMgServerSelectionRequestCode) {
                ServerDialogFragment popupDialog = ServerDialogFragment.newInstance();
                popupDialog.showDialog(getFragmentManager());
            } else if (mRequestCode == Constants.KMgUserProfileWebViewRequestCode) {
                openUserProfileWebView();
            } else if (mRequestCode == Constants.KMgSupportWebViewRequestCode) {
                openContactSupportWebView(true);
            } else if (mRequestCode == Constants.KMgTopupHistoryWebViewRequestCode) {
                openTopupHistoryWebView(true);
            } else {
                // When the SDK is still asking for storage permissions, the UI is opened later
                // from onRequestPermissionsResult rather than here.
                if (!RaltatecAndroidSdk.getInstance(this).askingForStoragePermissions(this)) {
                    openInitializationUI();
                }
            }
        } else {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.lblConnectionProblem), true);
        }
    }

    /**
     * Shared by onInitComplete and onRequestPermissionsResult: automatic-login requests go
     * straight to doAutomaticLogin, all others to the welcome dialog.
     */
    private void openInitializationUI() {
        if (mRequestCode == Constants.KMgAutomaticLoginRequestCode) {
            doAutomaticLogin();
        } else {
            openWelcomeDialog();
        }
    }

    /**
     * Tries the stored platform token first. Without one it calls onCredentialRetrieved itself
     * with KErrGeneral and a null credential, so the flow takes the shared-account and play-now
     * fallbacks. onFailed's retry dialog re-enters here.
     */
    private void doAutomaticLogin() {
        NLog.d(KTag, "doAutomaticLogin()");

        showConnectingToPlatformDialog(false);
        // Cleared so that onResume reopens the welcome dialog only if this attempt later finds
        // several shared accounts.
        mShowFullScreen = false;

        String lastToken = mPrefsManager.loadMgToken();
        if (lastToken != null && lastToken.length() > 0) {
            NLog.d(KTag, "Authenticate account");
            mAccountMgr.doAuthenticatePlayNowToken(lastToken);
        } else {
            NLog.d(KTag, "retrieveSmartlockCredentials()");
            onCredentialRetrieved(TError.KErrGeneral, null, Constants.KMgSmartlockRetrieveRequestCode);
        }
    }

    @Override
    public void onSuccess(TError aError, String aMessage, SMember aMember) {
        NLog.d(KTag, "onSuccess() called");
        finishWelcomeActivity();
    }

    @Override
    public void onFailed(TError aError, String aMessage) {
        NLog.d(KTag, "onFailed() called. Error: " + aError.Number() + ".\n Message: " + aMessage);
        hideLoadingDialog();

        // KErrPermissionDenied reopens the login dialog and then also falls through to the status
        // dialog with aMessage. KErrGeneral in automatic-login mode shows a retry dialog instead;
        // in other modes it reaches the status dialog. KErrAbort and KErrNotFound go back to the
        // welcome dialog silently.
        if (aError == TError.KErrPermissionDenied) {
            openMGLoginDialog(mAccount, mDoLoginAccount);
        } else if (aError == TError.KErrGeneral) {
            if (mRequestCode == Constants.KMgAutomaticLoginRequestCode) {
                StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(getString(SdkUtils.msgRetryConnect), false);
                statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                    @Override
                    public void onOK() {
                        // OK on the retry dialog restarts the whole automatic sequence, beginning
                        // again with the stored token.
                        doAutomaticLogin();
                    }
                });
                statusDialog.showDialog(getFragmentManager());
                return;
            }
        } else if (aError == TError.KErrAbort || aError == TError.KErrNotFound) {
            NLog.d(KTag, "aError: " + aError + " - KMgSmartlockRetrieveRequestCode");
            openWelcomeDialog();
            return;
        }

        SdkUtils.showStatusDialog(this, aMessage, false);
    }

    @Override
    public void onBindFacebookFailed(TError aError, String aMessage) {
        NLog.d(KTag, "onBindFacebookFailed() called. Error: " + aError.Number() + ".\n Message: " + aMessage);
        hideLoadingDialog();

        // KErrAlreadyExists shows the message from AccountManager; every other error shows the
        // generic bind-failed text. In both cases OK leads to the registration dialog as the other
        // way to verify.
        StatusDialogFragment statusDialog = StatusDialogFragment.newInstance((aError != TError.KErrAlreadyExists) ? getString(SdkUtils.msgFbBindFailed) : aMessage,
                false);
        statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
            @Override
            public void onOK() {
                openRegistrationDialog();
            }
        });

        statusDialog.showDialog(getFragmentManager());
    }

    @Override
    public void onGetSecretQuestion(TError aError, String aEmail, ArrayList<SSecretQuestion> aSecretQuestionList) {
        hideLoadingDialog();

        // aError is not checked here. If the forgot-password dialog is already open it is
        // refreshed in place with the email and questions rather than recreated.
        openForgetPasswordDialog(aEmail, aSecretQuestionList);
    }

    @Override
    public void onResetSuccess(TError aError, String aMessage) {
        hideLoadingDialog();

        // The login dialog is opened first, so the status dialog with aMessage appears above it.
        openMGLoginDialog();
        SdkUtils.showStatusDialog(this, aMessage, false);
    }

    @Override
    public void onCredentialDeleted(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialDeleted() called");
    }

    @Override
    public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
        NLog.d(KTag, "onCredentialRetrieved() called");

        // Only Smart Lock retrieve and store request codes are handled; other codes do nothing.
        if (aRequestCode == Constants.KMgSmartlockRetrieveRequestCode) {
            if (aError == TError.KErrNone) {
                NLog.d(KTag, "Login with smartlock credentials");
                // The credential's password is passed as the first argument of
                // doAuthenticatePlatformLogin, with "smartlock" as the login source.
                mAccountMgr.doAuthenticatePlatformLogin(aCredential.getPassword(), "smartlock");
            } else {
                // The fallback runs in order: shared accounts, then a locally stored play now
                // token, then a new play now registration.
                mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
                if (mAccounts != null && mAccounts.size() > 0) {
                    // With exactly one account the loop runs once. mDoLoginAccount is set before
                    // the login so that a failure reopens the login dialog with exitOnBack true.
                    if (mAccounts.size() == 1) {
                        NLog.d(KTag, "Automatic Authenticate");
                        mDoLoginAccount = true;

                        for (SAccount account : mAccounts) {
                            doLoginAccount(account);
                        }
                    } else {
                        NLog.d(KTag, "Found more than 2 account already registered. Open normal login.");
                        // For example, with three shared accounts the user picks one from the
                        // welcome screen, and in fullscreen mode onResume will reopen that screen.
                        mShowFullScreen = true;
                        openWelcomeDialog();
                    }
                } else {
                    // A play now token from preferences is tried only when READ_EXTERNAL_STORAGE
                    // is not granted and the token is non-empty; otherwise doPlayNowLogin(true)
                    // registers a play now account.
                    if (!SdkUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
                        String playNowToken = mPrefsManager.loadPlayNowToken();

                        if (playNowToken != null && playNowToken.length() > 0) {
                            NLog.d(KTag, "Play now token available");
                            mAccountMgr.doAuthenticatePlayNowToken(playNowToken);
                            return;
                        }
                    }

                    NLog.d(KTag, "Automatic Register Play Now");
                    mAccountMgr.doPlayNowLogin(true);
                }
            }
        } else if (aRequestCode == Constants.KMgSmartlockStoreRequestCode && aError == TError.KErrNone) {
            aCredential.getId();
        }
    }

    @Override
    public void onCredentialStored(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialStored() called");

        // Storing a credential completes the flow, so the activity returns RESULT_OK.
        finishWelcomeActivity();
    }

    @Override
    public void onBackPressed() {
        NLog.d(KTag, "onBackPressed() Called");

        // Back is ignored while the fullscreen welcome dialog is shown
        if (!(mIsFullScreen && (mOpenedDialog instanceof WelcomeDialogFragment))) {
            // In update-credentials mode, back asks before leaving rather than cancelling straight
            // away.
            if (mUpdateCredentialsMode) {
                confirmAbandonUpdateCredentials();
            } else {
                super.onBackPressed();
                // Pending AccountManager tasks are cancelled and RESULT_CANCELED is reported to
                // the caller.
                mAccountMgr.cancelAllTask();

                this.setResult(Activity.RESULT_CANCELED);
                this.finish();
            }
        }
    }

    private void finishWelcomeActivity() {
        // Pending tasks are cancelled first, then the caller receives RESULT_OK with a login
        // result intent built from the last member saved in preferences.
        mAccountMgr.cancelAllTask();

        Intent i = MgSdkIntentFactory.GetLoginResultIntent(mPrefsManager.loadLastMember());
        setResult(Activity.RESULT_OK, i);

        hideLoadingDialog();
        // The greeting uses the full name stored in preferences, not a value passed in by the
        // success callback.
        SdkUtils.showTopToast(this, String.format("Welcome %s", mPrefsManager.loadLastFullname()));

        this.finish();
    }

    private void dismissOpenedDialog() {
        NLog.d(KTag, "dismissOpenedDialog() called.");
        // mOpenedDialog is not cleared here; every caller replaces it right after showing its new
        // dialog.
        if (mOpenedDialog != null) {
            NLog.d(KTag, "mIsFullScreen: " + mIsFullScreen + ", mOpenedDialog: " + mOpenedDialog.getClass());

            if (!(mIsFullScreen && (mOpenedDialog instanceof WelcomeDialogFragment))) {
                // commitAllowingStateLoss lets this run from callbacks that arrive after the
                // activity state has been saved without raising IllegalStateException. A
                // fullscreen welcome dialog is never removed.
                getFragmentManager().beginTransaction().remove(mOpenedDialog).commitAllowingStateLoss();
            }
        }
    }

    private void confirmAbandonUpdateCredentials() {
        String message = getString(SdkUtils.msgCancelUpdateVerifyId);
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(message);
        // Cancelling the confirmation finishes the activity without setting a result; OK leaves
        // the current dialog open.
        confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
            @Override
            public void onOK() {

            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        confirmDialog.showDialog(getFragmentManager());
    }

    private void openWelcomeDialog() {
        // The loading dialog is hidden first, because this is reached from failure and dismissal
        // paths that may still show it.
        hideLoadingDialog();
        if (!isDialogAlreadyOpened(mOpenedDialog, WelcomeDialogFragment.class.getSimpleName())) {
            final WelcomeDialogFragment popupDialog = WelcomeDialogFragment.newInstance(mFlags, mIsFullScreen);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button first clears the play-now origin flag; play now logins from the
                    // account list set it again in doLoginAccount.
                    mPrefsManager.saveIsLoginFromPlayNow(false);

                    if (v == popupDialog.getBtnMgLogin()) {
                        openMGLoginDialog();
                    } else if (v == popupDialog.getBtnFbLogin()) {
                        showLoadingDialog(getString(SdkUtils.msgConnectingToFb), true);
                        mAccountMgr.doFBLogin();
                    } else if (v == popupDialog.getBtnGpLogin()) {
                        showLoadingDialog(getString(SdkUtils.msgConnectingToGoogle), true);
                        mAccountMgr.doGPLogin();
                    } else if (v == popupDialog.getBtnPlayNow()) {
                        // A stored play now token authenticates directly. Without one the shared
                        // account list is offered, and when that list cannot open (already shown
                        // or no accounts) a play now login starts with false.
                        String playNowToken = mPrefsManager.loadPlayNowToken();
                        if (playNowToken == null || playNowToken.isEmpty()) {
                            if (!openAccountListDialog(true)) {
                                showConnectingToPlatformDialog(false);

                                if (!SdkUtils.isPermissionGranted(RaltatecWelcomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
                                    if (playNowToken != null && playNowToken.length() > 0) {
                                        NLog.d(KTag, "Play now token available");
                                        mAccountMgr.doAuthenticatePlayNowToken(playNowToken);
                                        return;
                                    }
                                }

                                mAccountMgr.doPlayNowLogin(false);
                            }
                        } else {
                            showConnectingToPlatformDialog(false);
                            mAccountMgr.doAuthenticatePlayNowToken(playNowToken);
                        }
                    } else if (v == popupDialog.getTxtContactSupport()) {
                        // Opened with aFromActivity false, so closing support returns to this
                        // welcome dialog.
                        openContactSupportWebView(false);
                    }
                }
            });

            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the welcome dialog cancels the whole sign-in.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });

            // Order matters: the previous dialog is removed, the new one shown, and only then
            // tracked, so isDialogAlreadyOpened sees the new class from now on.
            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    private void openMGLoginDialog() {
        openMGLoginDialog(null, false);
    }

    /**
     * exitOnBack is handed to the fragment. aAccount prefills it and, for accounts from the list,
     * supplies the token and login source used on submit.
     */
    private void openMGLoginDialog(final SAccount aAccount, final boolean exitOnBack) {
        if (!isDialogAlreadyOpened(mOpenedDialog, RaltatecLoginDialogFragment.class.getSimpleName())) {
            final RaltatecLoginDialogFragment popupDialog = RaltatecLoginDialogFragment.newInstance(aAccount, exitOnBack);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == popupDialog.getBtnLogin()) {
                        String uname = popupDialog.getUsername();
                        String pwd = popupDialog.getPassword();

                        // Both fields must be non-empty even for list accounts, whose typed values
                        // are not sent.
                        if (uname.isEmpty() || pwd.isEmpty()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.msgBlankUsernamePassword), false);
                        } else {
                            showConnectingToPlatformDialog(false);

                            // For account-list entries the stored token and login source of
                            // aAccount authenticate; otherwise the typed username and password are
                            // sent to doLoginPlatform.
                            if (popupDialog.getFromAccountList()) {
                                mAccountMgr.doAuthenticatePlatformLogin(aAccount.getToken(), aAccount.getLoginSource());
                            } else {
                                mAccountMgr.doLoginPlatform(uname, pwd);
                            }
                        }
                    } else if (v == popupDialog.getBtnLoginRegistration()) {
                        openRegistrationDialog();
                    } else if (v == popupDialog.getBtnAccountList()) {
                        openAccountListDialog(false);
                    } else if (v == popupDialog.getTxtForgotPassword()) {
                        openForgetPasswordDialog();
                    }
                }
            });

            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // After an automatic single-account attempt, dismissing login ends the
                    // activity cancelled; in every other case it goes back to the welcome dialog.
                    if (mRequestCode == Constants.KMgAutomaticLoginRequestCode && mDoLoginAccount) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    } else {
                        openWelcomeDialog();
                    }
                }
            });

            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    private void openForgetPasswordDialog() {
        openForgetPasswordDialog(null, null);
    }

    private void openForgetPasswordDialog(final String aEmail, final ArrayList<SSecretQuestion> aQuestionList) {
        // If the forgot-password dialog is already tracked it is refreshed rather than rebuilt;
        // this is how onGetSecretQuestion delivers the email and questions to the open form. The
        // cast relies on the class-name match.
        if (isDialogAlreadyOpened(mOpenedDialog, ForgotPasswordDialogFragment.class.getSimpleName())) {
            ForgotPasswordDialogFragment popupDialog = (ForgotPasswordDialogFragment) mOpenedDialog;
            popupDialog.refreshView(aEmail, aQuestionList);
        } else {
            final ForgotPasswordDialogFragment popupDialog = ForgotPasswordDialogFragment.newInstance(aEmail, aQuestionList);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == popupDialog.getSubmitButton()) {
                        String email = popupDialog.getEmail();
                        if (email.isEmpty()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblPleaseEnterAnEmail), false);
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblEmailIsNotValid), false);
                        } else {
                            showConnectingToPlatformDialog(false);
                            // The secret question id and answer are sent as the dialog holds them;
                            // on first opening the question list is null.
                            mAccountMgr.doResetPassword(email, popupDialog.getSecretQuestionId(), popupDialog.getSecretQuestionAnswer());
                        }
                    }
                }
            });

            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // Closing the forgot-password dialog always returns to the login dialog.
                    openMGLoginDialog();
                }
            });

            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    private void openRegistrationDialog() {
        if (!isDialogAlreadyOpened(mOpenedDialog, RegistrationDialogFragment.class.getSimpleName())) {
            final RegistrationDialogFragment popupDialog = RegistrationDialogFragment.newInstance(mUpdateCredentialsMode);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == popupDialog.getBtnCompleteRegistration()) {
                        String uname = popupDialog.getUsername();
                        String pwd = popupDialog.getPassword();
                        String pwdConf = popupDialog.getPasswordConf();
                        String email = popupDialog.getEmail();

                        // Checks run in order: all four fields non-empty, email format, then an
                        // exact, case-sensitive password match. "Secret1" against "secret1" gives
                        // a non-zero compareTo and shows the mismatch message.
                        if (uname.isEmpty() || pwd.isEmpty() || pwdConf.isEmpty() || email.isEmpty()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblAllFieldsRequired), false);
                        } else {
                            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblEmailIsNotValid), false);
                            } else if (pwd.compareTo(pwdConf) != 0) {
                                SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblPasswordDoNotMatch), false);
                            } else {
                                showConnectingToPlatformDialog(true);
                                // Update-credentials mode attaches the username, password and
                                // email to the current session; otherwise a new platform account
                                // is registered.
                                if (mUpdateCredentialsMode) {
                                    mAccountMgr.doUpdateCredentials(uname, pwd, email);
                                } else {
                                    mAccountMgr.doPlatformRegistration(uname, pwd, email);
                                }
                            }
                        }
                    } else if (v == popupDialog.getBtnEula()) {
                        // The EULA address is the msgEulaLink format string filled with the
                        // platform's domain name.
                        launchWebviewActivity(String.format(getString(SdkUtils.msgEulaLink), getPlatform().getDomainName()), Constants.KMgWebViewRequestCode, null);
                    }
                }
            });

            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // In update-credentials mode, dismissal finishes the activity without a
                    // result; otherwise the login dialog reopens.
                    if (mUpdateCredentialsMode) {
                        finish();
                    } else {
                        openMGLoginDialog();
                    }
                }
            });

            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    private void openUserProfileWebView() {
        if (!isDialogAlreadyOpened(mOpenedDialog, RegistrationDialogFragment.class.getSimpleName())) {
            String token = SharedPreferencesManager.getInstance(this).loadMgToken();
            // A stored token is required; a null or empty one shows the invalid-token status
            // dialog instead of launching the profile.
            if (token == null || token.length() <= 0) {
                NLog.d(KTag, "token is null");
                SdkUtils.showStatusDialog(this, getString(SdkUtils.msgInvalidToken), true);
            } else {
                NLog.d(KTag, "token is available");

                String url = MgSdkOkHttp3RequestFactory.getInstance(this).getUserProfileWebUrl(getPlatform(), token);
                NLog.d(KTag, "Launching member profile view - url: " + url);

                dismissOpenedDialog();
                // Closing the profile web view finishes the activity, since this screen is only
                // reached by its own request code.
                this.launchWebviewActivity(url, Constants.KMgWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
                    @Override
                    public void onDismiss() {
                        RaltatecWelcomeActivity.this.finish();
                    }
                });
            }
        }
    }

    private void openContactSupportWebView(final boolean aFromActivity) {
        if (!isDialogAlreadyOpened(mOpenedDialog, RegistrationDialogFragment.class.getSimpleName())) {
            String token = SharedPreferencesManager.getInstance(this).loadMgToken();
            // An empty token is turned into null, so a missing token and an empty one build the
            // same support URL.
            if (token != null && token.length() == 0) {
                token = null;
            }

            String url = MgSdkOkHttp3RequestFactory.getInstance(this).getContactSupportWebUrl(getPlatform(), token);
            NLog.d(KTag, "Launching support webview - url: " + url);

            dismissOpenedDialog();
            this.launchWebviewActivity(url, new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // aFromActivity is true when opened by request code from onInitComplete, so
                    // closing ends the activity; from the welcome dialog's support link it returns
                    // there.
                    if (aFromActivity) {
                        RaltatecWelcomeActivity.this.finish();
                    } else {
                        openWelcomeDialog();
                    }
                }
            });
        }
    }

    private void openTopupHistoryWebView(final boolean aFromActivity) {
        if (!isDialogAlreadyOpened(mOpenedDialog, RegistrationDialogFragment.class.getSimpleName())) {
            String token = SharedPreferencesManager.getInstance(this).loadMgToken();
            // Same token normalisation as support: empty becomes null before the top-up history
            // URL is built.
            if (token != null && token.length() == 0) {
                token = null;
            }

            String url = MgSdkOkHttp3RequestFactory.getInstance(this).getTopupHistoryWebUrl(getPlatform(), token);
            NLog.d(KTag, "Launching topup history webview - url: " + url);

            dismissOpenedDialog();
            this.launchWebviewActivity(url, new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    if (aFromActivity) {
                        RaltatecWelcomeActivity.this.finish();
                    } else {
                        openWelcomeDialog();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when a new list dialog was shown; false when that dialog is already
     * tracked or no shared accounts exist. openWelcomeDialog uses false to fall back to a play now
     * login.
     */
    private boolean openAccountListDialog(final boolean aPlayNow) {
        boolean result = false;

        NLog.d(KTag, "Open Account List Dialog");
        if (!isDialogAlreadyOpened(mOpenedDialog, AccountListDialogFragment.class.getSimpleName())) {
            mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
            if (mAccounts != null && mAccounts.size() > 0) {
                final AccountListDialogFragment popupDialog = AccountListDialogFragment.newInstance(aPlayNow);
                popupDialog.setClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == popupDialog.getBtnCreateNewAccount()) {
                            showConnectingToPlatformDialog(true);
                            // Creating a new account from the list registers a fresh play now
                            // account.
                            mAccountMgr.doPlayNowLogin(true);
                        }
                    }
                });

                popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissal returns to whichever screen opened the list: welcome for play
                        // now, login otherwise.
                        if (aPlayNow) {
                            openWelcomeDialog();
                        } else {
                            openMGLoginDialog();
                        }
                    }
                });

                mAccountAdapterList = new AccountListAdapter(RaltatecWelcomeActivity.this, mAccounts);
                // The adapter reports taps back to doLoginAccount and doDeleteAccount on this
                // activity.
                mAccountAdapterList.setAccountListAdapterListener(this);

                popupDialog.setGvAccountListAdapter(mAccountAdapterList);
                dismissOpenedDialog();
                popupDialog.showDialog(getFragmentManager());
                mOpenedDialog = popupDialog;

                result = true;
            }
        }

        return result;
    }

    @Override
    public void doLoginAccount(SAccount account) {
        NLog.d(KTag, "doLoginAccount(SAccount) called");
        // mAccount is recorded even when null, so a later permission failure reopens login with
        // whatever was last chosen.
        mAccount = account;

        if (account == null) {
            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.msgUsernameNotExist), false);
        } else {
            mPrefsManager.saveIsLoginFromPlayNow(account.isPlayNowAccount());

            showConnectingToPlatformDialog(true);
            // Play now accounts authenticate by token alone; others send their token together with
            // their saved login source.
            if (account.isPlayNowAccount()) {
                mAccountMgr.doAuthenticatePlayNowToken(account.getToken());
            } else {
                mAccountMgr.doAuthenticatePlatformLogin(account.getToken(), account.getLoginSource());
            }
        }
    }

    protected void saveMemberToPreferences(SMember aMember, boolean bNewMember) {
        mPrefsManager.saveMember(aMember);
        if (bNewMember) {
            // For a new member the last server is reset by saving null.
            mPrefsManager.saveLastServer(null);
        }
    }

    public void savePlayNowToken(String aToken, boolean aIsTemporaryGuest) {
        // When WRITE_EXTERNAL_STORAGE is not granted the token itself is kept in preferences; when
        // it is granted an empty string is saved in its place. The temporary-guest flag is saved
        // in both cases.
        if (!SdkUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            NLog.d(KTag, "savePlayNowToken true");
            mPrefsManager.savePlayNowToken(aToken);
        } else {
            NLog.d(KTag, "savePlayNowToken with empty String");
            mPrefsManager.savePlayNowToken("");
        }

        mPrefsManager.savePlayNowIsTemporaryGuest(aIsTemporaryGuest);
    }

    @Override
    public void doDeleteAccount(final AccountListAdapter adapter, final SAccount account) {
        NLog.d(KTag, "doDeleteAccount(SAccount) called, mAccounts.size(): " + mAccounts.size());

        if (account == null) {
            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.msgUsernameNotExist), false);
        } else {
            String message = String.format(getString(SdkUtils.msgRemoveAccount), account.getUsername());
            ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(message);
            confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                @Override
                public void onOK() {
                    // Confirming removes the account from shared settings and from mAccounts, then
                    // refreshes the adapter; cancelling changes nothing.
                    mSharedSettingsMgr.removeSharedAccount(account);
                    mAccounts.remove(account);

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {

                }
            });

            confirmDialog.showDialog(getFragmentManager());
        }
    }

    @Override
    protected void onResume() {
        NLog.d(KTag, "onResume() called");
        super.onResume();

        // SDK events are told of every resume together with this activity's tag.
        RaltatecAndroidSdk.getInstance(this).events().onResume(this, KTag);

        // In fullscreen mode, after several shared accounts were found and no single-account login
        // is running, the welcome dialog is reopened and the current configuration re-applied.
        if (mIsFullScreen && !mDoLoginAccount && mShowFullScreen) {
            NLog.d(KTag, "onResume, isFullScreen: true, trying to re-open the welcome dialog");

            openWelcomeDialog();
            onConfigurationChanged(getResources().getConfiguration());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not read: the initial UI opens whether or not the storage permissions
        // were granted.
        openInitializationUI();
    }
}
