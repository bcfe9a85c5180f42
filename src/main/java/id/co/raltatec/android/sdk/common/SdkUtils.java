/*
 * Collects the SDK's resource ids, each looked up by name once when the class is first used,
 * together with the UI and file helpers its screens share. The dialog and toast helpers that post
 * with runOnUiThread may be called from worker threads, while displayAlertDialog and
 * showBelowToast run on the caller's thread. The loading dialog is found by its fragment tag, so
 * showLoadingDialog and hideLoadingDialog act on the one instance under that tag. validateResponse
 * turns a status and body into a message to show, and saveImageToInternal and
 * getImageBitmapFromFile share the app's private files directory.
 */
package id.co.raltatec.android.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SAchievementList;
import id.co.raltatec.android.sdk.ui.dialogfragment.LoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

/**
 * The SDK's resource ids by meaning, and the dialogs, toasts and file helpers its screens and managers share.
 */
public final class SdkUtils {
    /**
     * Tag of this class's NLog messages, which appear only after logging is turned on.
     */
    private static final String KTag = "SdkUtils";

    /**
     * Chooses only the title that displayAlertDialog shows.
     */
    public enum AlertType {
        INFO, WARNING, ERROR
    }

    // drawables
    public static final int imgBgDialog = ViewUtil.getDrawableId("bg_dialog");
    /**
     * Every constant here is a static final set by a lookup by name, so each is resolved once,
     * when SdkUtils is first used, and then stays fixed; renaming a resource means changing its
     * quoted name here too.
     */
    public static final int bgDrawerShadowId = ViewUtil.getDrawableId("drawer_shadow");
    public static final int pbWebViewProgressbarId = ViewUtil.getDrawableId("pb_webview_progress_bar");

    // labels
    public static final int lblAllFieldsRequired = ViewUtil.getStringId("label_all_fields_required");
    /**
     * Field names and resource names do not always match, for example lblPlatformAccount reads
     * label_my_account, so search by the quoted name when changing a resource.
     */
    public static final int lblCantReadMessage = ViewUtil.getStringId("label_cant_read_a_message_from_server");
    public static final int lblCantSaveLoginStatus = ViewUtil.getStringId("label_cant_save_login_status");
    public static final int lblCantSaveLoginStatus2 = ViewUtil.getStringId("label_cant_save_login_status2");
    public static final int lblClose = ViewUtil.getStringId("action_close");
    public static final int lblConnectingToGPGS = ViewUtil.getStringId("label_connecting_to_gpgs");
    public static final int lblConnectionProblem = ViewUtil.getStringId("label_problem_with_connection");
    public static final int lblEmailIsNotValid = ViewUtil.getStringId("label_email_is_not_valid");
    public static final int lblNeedTopupVerification = ViewUtil.getStringId("label_need_topup_verification");
    public static final int lblPasswordDoNotMatch = ViewUtil.getStringId("label_password_do_not_match");
    public static final int lblPlatformAccount = ViewUtil.getStringId("label_my_account");
    public static final int lblPleaseEnterAnEmail = ViewUtil.getStringId("label_please_enter_an_email");
    public static final int lblPurchaseSuccess = ViewUtil.getStringId("label_purchase_success");
    public static final int lblRaltatecLogin = ViewUtil.getStringId("action_raltatec_login");
    public static final int lblRegisterAccount = ViewUtil.getStringId("label_register_mg_account");
    public static final int lblSigninGPGS = ViewUtil.getStringId("label_signin_gpgs");
    public static final int lblSignoutGPGS = ViewUtil.getStringId("label_signout_gpgs");
    public static final int lblSuccessfulResetPassword = ViewUtil.getStringId("label_successful_reset_password");
    public static final int lblTxnSuccessStr = ViewUtil.getStringId("label_transaction_success");
    public static final int lblUpdate = ViewUtil.getStringId("action_update");
    public static final int lblUpdateVerify = ViewUtil.getStringId("label_update_verify");
    public static final int lblUsernameAlreadyExist = ViewUtil.getStringId("label_username_already_exist");
    public static final int lblUsernameOrPasswordNotAllowed = ViewUtil.getStringId("label_username_or_password_not_allowed");
    public static final int lblUsernameOrPasswordTooLong = ViewUtil.getStringId("label_username_or_password_too_long");
    public static final int lblUsernameOrPasswordTooShort = ViewUtil.getStringId("label_username_or_password_too_short");
    public static final int lblWaitThirdPartyStr = ViewUtil.getStringId("label_waiting_third_party");
    public static final int lblWelcomeFullname = ViewUtil.getStringId("label_welcome_fullname");
    public static final int lblWelcomeUsername = ViewUtil.getStringId("mg_welcome_username");

    // settings that the game fills
    public static final int mgGpgsAchievementLevel = ViewUtil.getStringId("mg_gpgs_achievement_level");
    /**
     * These strings hold game settings rather than display text; a string holding an achievement
     * list as JSON can be read with getAchievements.
     */
    public static final int mgGpgsAchievementVip = ViewUtil.getStringId("mg_gpgs_achievement_vip");
    public static final int mgReloginConfirm = ViewUtil.getStringId("mg_relogin_confirm");

    // messages
    public static final int msgAccountNotFound = ViewUtil.getStringId("mg_account_not_found");
    public static final int msgAppNoOpPerm = ViewUtil.getStringId("mg_app_no_op_perm");
    public static final int msgAskingStoragePermissions = ViewUtil.getStringId("mg_asking_storage_permissions");
    public static final int msgBlankUsernamePassword = ViewUtil.getStringId("mg_blank_username_and_password");
    public static final int msgCancelUpdateVerifyId = ViewUtil.getStringId("mg_cancel_update_credentials");
    public static final int msgCantExecTrans = ViewUtil.getStringId("mg_cant_exec_trans");
    public static final int msgCharacterIsNotCreated = ViewUtil.getStringId("mg_character_is_not_created");
    public static final int msgCloseApplication = ViewUtil.getStringId("mg_close_application");
    public static final int msgConnecting = ViewUtil.getStringId("mg_connecting");
    public static final int msgConnectingToFb = ViewUtil.getStringId("mg_connect_fb");
    public static final int msgConnectingToGoogle = ViewUtil.getStringId("mg_connect_google");
    public static final int msgConnectingToRaltatec = ViewUtil.getStringId("mg_connecting_to_raltatec");
    public static final int msgDataErrorOccurred = ViewUtil.getStringId("mg_data_error_occurred");
    public static final int msgEmailAlreadyUsed = ViewUtil.getStringId("mg_email_already_used");
    public static final int msgErrorOccurred = ViewUtil.getStringId("mg_error_occurred");
    public static final int msgErrorServer = ViewUtil.getStringId("mg_error_from_server");
    public static final int msgEulaLink = ViewUtil.getStringId("mg_eula_link");
    public static final int msgExceedVoucherVerifyAttempts = ViewUtil.getStringId("mg_exceed_voucher_verify_attempts");
    public static final int msgExpiredToken = ViewUtil.getStringId("mg_expired_token");
    public static final int msgFailAccessServer = ViewUtil.getStringId("mg_fail_access_server");
    public static final int msgFailConnectFb = ViewUtil.getStringId("mg_facebook_connect_fail");
    public static final int msgFailConnectGoogle = ViewUtil.getStringId("mg_google_connect_fail");
    public static final int msgFailedToConnectPleaseTryAgain = ViewUtil.getStringId("mg_failed_to_connect_please_try_again");
    public static final int msgFbBindFailed = ViewUtil.getStringId("mg_fb_bind_failed");
    public static final int msgGamePurchaseFailed = ViewUtil.getStringId("mg_game_purchase_failed");
    public static final int msgGameVersionId = ViewUtil.getStringId("mg_game_version");
    public static final int msgInvalidToken = ViewUtil.getStringId("mg_invalid_token");
    public static final int msgIpRestricted = ViewUtil.getStringId("mg_ip_restricted");
    /**
     * msgLaunchError reads server_MerchantLoadUrlNull, a name unlike its field's.
     */
    public static final int msgLaunchError = ViewUtil.getStringId("server_MerchantLoadUrlNull");
    public static final int msgLogoutConfirm = ViewUtil.getStringId("mg_logout_confirm");
    public static final int msgMethodNotSupported = ViewUtil.getStringId("mg_method_not_supported");
    public static final int msgNoServerAvailable = ViewUtil.getStringId("mg_no_server_available");
    public static final int msgNoTopupOptions = ViewUtil.getStringId("mg_no_topup_options");
    public static final int msgPasswordChanged = ViewUtil.getStringId("mg_password_changed");
    public static final int msgPermissionsNeeded = ViewUtil.getStringId("mg_permissions_needed");
    public static final int msgPhoneNumberRequired = ViewUtil.getStringId("mg_phone_number_required");
    public static final int msgProcessingPendingTxn = ViewUtil.getStringId("mg_processing_pending_txn");
    public static final int msgRatingMessage = ViewUtil.getStringId("mg_rating_message");
    public static final int msgRatingMessageFinish = ViewUtil.getStringId("mg_rating_message_finish");
    public static final int msgRemoveAccount = ViewUtil.getStringId("mg_remove_account");
    public static final int msgRetryConnect = ViewUtil.getStringId("mg_retry_connect");
    public static final int msgSdkVersionId = ViewUtil.getStringId("mg_sdk_version");
    public static final int msgSendMail = ViewUtil.getStringId("mg_send_mail");
    public static final int msgServerNotSelected = ViewUtil.getStringId("mg_server_not_selected");
    public static final int msgSignatureTimeout = ViewUtil.getStringId("mg_signature_timeout");
    public static final int msgSystemError = ViewUtil.getStringId("mg_system_error");
    public static final int msgTopupThankyou = ViewUtil.getStringId("mg_topup_thankyou");
    public static final int msgTransactionFailedDefault = ViewUtil.getStringId("mg_transaction_failed_default");
    public static final int msgTransCancelled = ViewUtil.getStringId("mg_trans_cancelled");
    public static final int msgTransInvalid = ViewUtil.getStringId("mg_trans_invalid");
    public static final int msgTransNotFound = ViewUtil.getStringId("mg_trans_not_found");
    public static final int msgTransVerifyFail = ViewUtil.getStringId("mg_trans_verification_failed");
    public static final int msgUnknownProblem = ViewUtil.getStringId("mg_unknown_problem");
    public static final int msgUnrecognizedResponse = ViewUtil.getStringId("mg_unrecognized_response");
    public static final int msgUsernameNotExist = ViewUtil.getStringId("mg_username_not_exist");
    public static final int msgVoucherExpired = ViewUtil.getStringId("mg_voucher_expired");
    public static final int msgVoucherHasBeenUsed = ViewUtil.getStringId("mg_voucher_has_been_used");
    public static final int msgVoucherHasNotBeenIssued = ViewUtil.getStringId("mg_voucher_has_not_been_issued");
    public static final int msgWrongCode = ViewUtil.getStringId("mg_wrong_code");
    public static final int msgWrongTxnId = ViewUtil.getStringId("mg_wrong_txn_id");
    public static final int msgWrongUsernameOrPassword = ViewUtil.getStringId("mg_wrong_password");

    /**
     * Not instantiable; every member is static.
     */
    private SdkUtils() {}

    public static void showStatusDialog(final Activity aActivity, final String aMessage, final boolean aExitActivityWhenClicked) {
        // Posted to the UI thread because fragment transactions must run there, so this may be
        // called from any thread.
        aActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // aExitActivityWhenClicked is passed on to the dialog fragment, which acts on it.
                StatusDialogFragment.newInstance(aMessage, aExitActivityWhenClicked).showDialog(aActivity.getFragmentManager());
            }
        });
    }

    /*
     * @params aInterruptIfExists: replace a loading dialog that is already shown, and let the back key close the activity
     */
    public static void showLoadingDialog(final Activity aActivity, final String aMessage, final boolean aInterruptIfExists) {
        // Posted like showStatusDialog, so the check for an existing dialog happens on the UI
        // thread, in order with other posted dialog calls.
        aActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = aActivity.getFragmentManager();
                // A loading dialog is recognised only by LoadingDialogFragment.KTag; with one
                // shown and aInterruptIfExists false, the call returns and aMessage is never
                // shown.
                Fragment shown = fm.findFragmentByTag(LoadingDialogFragment.KTag);
                if (shown != null) {
                    if (!aInterruptIfExists) {
                        return;
                    }
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // saved its state.
                    fm.beginTransaction().remove(shown).commitAllowingStateLoss();
                    // Runs the removal at once, so the old fragment is gone before the new dialog
                    // is shown.
                    fm.executePendingTransactions();
                }
                LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(aMessage);
                dialog.setInterruptIfExist(aInterruptIfExists);
                dialog.showDialog(fm);
            }
        });
    }

    public static void hideLoadingDialog(final Activity aActivity) {
        // Posted to the UI thread, so a hide issued after a show from the same thread runs after
        // that show.
        aActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = aActivity.getFragmentManager();
                Fragment shown = fm.findFragmentByTag(LoadingDialogFragment.KTag);
                // Does nothing when no loading dialog is shown.
                if (shown != null) {
                    // The commit is only scheduled, not executed here, so the fragment leaves when
                    // the fragment manager next runs its pending transactions.
                    fm.beginTransaction().remove(shown).commitAllowingStateLoss();
                }
            }
        });
    }

    public static void showConnectingToPlatformDialog(Activity aActivity, boolean aInterruptIfExists) {
        // String.format puts the platform's name into the msgConnectingToRaltatec text, which
        // therefore needs a specifier such as %s; a text without one shows no name, because extra
        // arguments are ignored.
        String message = String.format(aActivity.getString(msgConnectingToRaltatec), ManifestData.getPlatform(aActivity).getName());
        showLoadingDialog(aActivity, message, aInterruptIfExists);
    }

    /** The welcome toast at the top of the screen, with the platform's logo. */
    public static void showTopToast(final Activity aActivity, final String aMessage) {
        // Posted to the UI thread, so worker threads may call it.
        aActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inflated without a parent, since a toast view has none; the root's layout_
                // attributes therefore have no effect.
                View view = aActivity.getLayoutInflater().inflate(ViewUtil.getLayoutId("toast_welcome"), null);
                ((TextView) view.findViewById(ViewUtil.getId("txtToastWelcome"))).setText(aMessage);
                ((ImageView) view.findViewById(ViewUtil.getId("imgToastPlatform"))).setImageResource(
                        ViewUtil.getDrawableId("ic_icon_" + ManifestData.getPlatform(aActivity).getKey()));
                // A custom view replaces the default toast layout, so the text and icon come only
                // from the views set above.
                Toast toast = new Toast(aActivity.getApplicationContext());
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_LONG);
                // Top centre with zero offsets; showBelowToast keeps the default position instead.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }

    /** A plain toast, shown at the bottom of the screen. */
    public static void showBelowToast(Context aContext, String aMessage) {
        // Runs on the caller's thread, unlike showTopToast, so the caller must be on the UI thread
        // or another thread with a Looper.
        Toast.makeText(aContext, aMessage, Toast.LENGTH_LONG).show();
    }

    public static void displayAlertDialog(final Activity aActivity, AlertType aType, String aMessage, final boolean aExitActivityWhenClicked) {
        // Any type other than ERROR or WARNING, null included, gets the info title.
        String title = aActivity.getString(ViewUtil.getStringId(aType == AlertType.ERROR ? "label_error"
                : aType == AlertType.WARNING ? "label_warning" : "label_info"));
        // Built and shown on the caller's thread, so the caller must be on the UI thread.
        new AlertDialog.Builder(aActivity)
                .setTitle(title)
                .setMessage(aMessage)
                .setCancelable(false)
                .setPositiveButton(ViewUtil.getStringId("action_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        aDialog.dismiss();
                        if (aExitActivityWhenClicked) {
                            // Finishes only the activity that showed the dialog.
                            aActivity.finish();
                        }
                    }
                })
                .show();
    }

    public static boolean isPermissionGranted(Context aContext, String aPermission) {
        // checkCallingOrSelfPermission also counts a permission this app itself holds; a runtime
        // permission not yet granted gives false.
        return aContext.checkCallingOrSelfPermission(aPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the system settings page of this application, where the user can grant its permissions. */
    public static void openApplicationDetails(Activity aActivity) {
        // The package URI with this app's package name opens its own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", aActivity.getPackageName(), null));
        // Started without a result, so the caller has to check permissions again, for example with
        // isPermissionGranted, when the user comes back.
        aActivity.startActivity(intent);
    }

    /**
     * Checks a platform answer: returns the message to show when the connection failed, the server answered
     * with an error status or sent nothing, and null when the body can be parsed.
     */
    public static String validateResponse(Context aContext, int aStatusCode, byte[] aResponse) {
        // Zero or negative codes mean no answer arrived; JHttpResponse uses -1 for a request that
        // got none.
        if (aStatusCode <= 0) {
            return aContext.getString(lblConnectionProblem);
        }
        // Only 2xx passes: 304 and 404 both log the status and return msgErrorServer.
        if (aStatusCode < 200 || aStatusCode >= 300) {
            NLog.e(KTag, "HTTP status " + aStatusCode);
            return aContext.getString(msgErrorServer);
        }
        // A 2xx with a null or empty body still fails, so 204 returns the cannot-receive message,
        // whose id is looked up by name on each call.
        if (aResponse == null || aResponse.length == 0) {
            return aContext.getString(ViewUtil.getStringId("label_cannot_receive_a_message_from_server"));
        }
        // Null only means a 2xx with a non-empty body; the body is not parsed here, so the
        // caller's parser can still fail.
        return null;
    }

    public static TError saveImageToInternal(Context aContext, Bitmap aImage, String aFileName) {
        // A null image or file name returns KErrArgument before any file is opened.
        if (aImage == null || aFileName == null) {
            return TError.KErrArgument;
        }
        // MODE_PRIVATE replaces any existing file of that name in the app's files directory, and
        // try-with-resources closes the stream on every path.
        try (OutputStream out = aContext.openFileOutput(aFileName, Context.MODE_PRIVATE)) {
            // PNG is lossless, so the quality 100 has no effect; compress returning false gives
            // KErrGeneral.
            return aImage.compress(Bitmap.CompressFormat.PNG, 100, out) ? TError.KErrNone : TError.KErrGeneral;
        } catch (IOException e) {
            NLog.e(KTag, "Failed to save " + aFileName, e);
            return TError.KErrGeneral;
        }
    }

    public static boolean isFileExist(Context aContext, String aFileName) {
        // A null name returns false without calling NFileUtils.
        return aFileName != null && NFileUtils.IsExist(aContext, aFileName);
    }

    public static Bitmap getImageBitmapFromFile(Context aContext, String aFileName) {
        // Reads the directory saveImageToInternal writes to. decodeFile returns null for a missing
        // or undecodable file; aFileName must not be null, because new File with a null child
        // throws NullPointerException.
        return BitmapFactory.decodeFile(new File(aContext.getFilesDir(), aFileName).getPath());
    }

    /** The last part of the URL's path, or null when there is none. */
    public static String getFileNameFromUrl(String aUrl) {
        // A null URL returns null before any splitting.
        if (aUrl == null) {
            return null;
        }
        // Cuts the query and fragment at whichever of ? or # comes first: "/img/a.png?v=2#top"
        // gives "/img/a.png".
        String path = aUrl.split("[?#]", 2)[0];
        // lastIndexOf gives -1 when there is no slash, so +1 keeps the whole path and "a.png"
        // stays "a.png"; a path ending in "/" leaves an empty name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? null : name;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap aBitmap, int aRadius) {
        // Draws through a clamped BitmapShader into a new ARGB_8888 bitmap of the same size, so
        // pixels outside the rounded rectangle stay transparent; aBitmap itself is not changed.
        Bitmap output = Bitmap.createBitmap(aBitmap.getWidth(), aBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(aBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // aRadius is used for both the x and y corner radii, so 0 gives square corners.
        new Canvas(output).drawRoundRect(new RectF(0, 0, aBitmap.getWidth(), aBitmap.getHeight()), aRadius, aRadius, paint);
        return output;
    }

    /** The achievements that the game lists, as JSON, in the string resource; null when it holds none. */
    public static SAchievementList getAchievements(Context aContext, int aStringId) {
        try {
            // Gson returns null for an empty string, which is how a resource holding nothing gives
            // null; aStringId must name an existing string resource, because getString throws
            // otherwise.
            return new Gson().fromJson(aContext.getString(aStringId), SAchievementList.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and also gives null, so callers cannot tell it from an
            // empty resource.
            NLog.e(KTag, "Unreadable achievements: " + e.getMessage());
            return null;
        }
    }
}
