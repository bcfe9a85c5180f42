/*
 * Runs the cash-out flow: checks the session, sends guest users to update their credentials, then
 * shows a dialog that collects dialing code, phone number, operator and nominal. openCashOutDialog
 * stores the activity and listener that every later handler uses, and the dialog's submit button
 * drives two steps: without an operator it requests the operator list for the number, whose answer
 * refreshes the open dialog; with one it executes the cash-out for the chosen nominal. All HTTP
 * answers return through OnComplete, which hides the loading dialog, shows any error and
 * dispatches by task index. The host activity must forward onActivityResult so a guest who
 * finishes updating credentials gets the dialog.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SNominal;
import id.co.raltatec.android.sdk.core.model.SOperator;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory.MOkHttpListener;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.DialingCodeListResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.OperatorListResponse;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.CashOutDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CashOutManager {
	
	// log tag
	private static final String KTag = "CashOutManager";
	
	// handler index for back-end response
	private static final int KHttpTaskIndexGetSupportedDialingCode = 0;
	private static final int KHttpTaskIndexGetCashOutOperator      = 1;
	private static final int KHttpTaskIndexExecuteCashOut          = 2;
	private static final int KHttpTaskIndexCheckCashOutRate        = 3;
	
	// phone number validator
	private static final String mPhoneRegex = "^[0-9]{6,12}$";
	
	// singleton instance
	private static CashOutManager mInstance = null;
	
	// context and listener field
	private Activity                     mActivity;
	/**
	 * Activity and listener are overwritten on every openCashOutDialog or doExecuteCashOut call
	 * and read by all response handlers, so the latest caller receives every later callback.
	 */
	private CashOutListener              mListener;
	private List<SOperator>              mOperatorList;
	private List<String> 	             mDialingCodeList;
	/**
	 * Dialog currently shown, cleared on dismiss; lets an operator answer refresh that dialog
	 * instead of opening a second one.
	 */
	private DialogFragment               mOpenedDialog;
	private SharedPreferencesManager     mPrefsManager;
	
	/**
	 * Lazily creates the single instance from the application context; the constructor uses it
	 * only to reach the preferences manager, while UI work uses the activity passed to each public
	 * call.
	 */
	public static CashOutManager getInstance(Context aContext) {
        if (mInstance == null) {
            mInstance = new CashOutManager(aContext.getApplicationContext());
        }

        return mInstance;
    }
	
	public CashOutManager(Context aContext) {
		mPrefsManager       = SharedPreferencesManager.getInstance(aContext);
	}
	
	// ***************************************************
	// * to be called when calling activity takes
	// * user to input phone_number and gold_nominal
	// ***************************************************
	public void openCashOutDialog(Activity aActivity, CashOutListener aListener) {
		// Stored before the checks because checkAndResume shows its dialogs on mActivity.
		mActivity = aActivity;
		mListener = aListener;
		
		// no token or no server selected, cash out cannot be allowed
		if (checkAndResume() == false) return;
		
		boolean bIsGuestUser = mPrefsManager.loadIsTemporaryGuest();
		
		 // send guest user to update credentials
		if (bIsGuestUser) {    
			// The guest comes back through onActivityResult with this request code; RESULT_OK
			// reruns this method, anything else reports KErrCancel.
			Intent goToWelcome = new Intent(mActivity, RaltatecWelcomeActivity.class);
			goToWelcome.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
			goToWelcome.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgOnCashOutVerifyGuestRequestCode);
			mActivity.startActivityForResult(goToWelcome, Constants.KMgOnCashOutVerifyGuestRequestCode);

		} else {      // registered user goes to normal dialog
			// Registered users get a fixed two-entry dialing code list, and with no operator list
			// the dialog starts at the phone number step.
			mDialingCodeList = new ArrayList<>();
			mDialingCodeList.add("+62");
			mDialingCodeList.add("+86");
			openCashOutDialog(mListener, null);
		}
	}
	
	/**
	 * Hides any loading dialog, then either refreshes the tracked dialog with the operators or
	 * builds a new one from mDialingCodeList. A new dialog never receives aOperatorList, so its
	 * first submit fetches the operators.
	 */
	private void openCashOutDialog(final CashOutListener aListener, List<SOperator> aOperatorList) {
		NLog.d(KTag, "openCashOutDialog() Called");
		SdkUtils.hideLoadingDialog(mActivity);
		
		if (isDialogAlreadyOpened(mOpenedDialog, "CashOutDialogFragment")) {

			NLog.d(KTag, "dialogAlreadyOpen. RefreshView");
			CashOutDialogFragment popupDialog = (CashOutDialogFragment)mOpenedDialog;
			popupDialog.refreshView(aOperatorList);
			
		} else {
		
			NLog.d(KTag, "dialog is not opened.");
			final CashOutDialogFragment popupDialog = CashOutDialogFragment.newInstance((ArrayList<String>) mDialingCodeList);
			popupDialog.setClickHandler(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NLog.d(KTag, "onClick Called()");
					// Only the submit button acts. The number must be 6 to 12 digits with no plus
					// sign or spaces: "81234567" passes, while "12345" and "+6281234567" are
					// rejected with the phone-required message.
					if (v == popupDialog.getSubmitButton()) {
						String dialingCode = popupDialog.getDialingCode();
						String phoneNumber    = popupDialog.getPhoneNumber();
						SOperator operator     = popupDialog.getOperator();
	
						// if phone number is given
						if (phoneNumber != null && !phoneNumber.isEmpty() && Pattern.matches(mPhoneRegex, phoneNumber)) {
							// if operator is not yet provided
							if (operator == null) {
								// The loading dialog stays until OnComplete hides it; the operator
								// answer then calls back into openCashOutDialog with the list,
								// refreshing this same dialog.
								SdkUtils.showConnectingToPlatformDialog(mActivity, false);
								NLog.d(KTag, "sending request to postCashOutOperatorPckg");
								
								MgSdkOkHttp3RequestFactory.getInstance(mActivity).postCashOutOperatorPckg(mPrefsManager.loadMgToken(), dialingCode, phoneNumber, new MOkHttpListener() {
									@Override
									public void OnOkComplete(int aStatusCode, byte[] aResponse) {
										OnComplete(KHttpTaskIndexGetCashOutOperator, aStatusCode, aResponse);
									}
								});
							} else {
								// else, then start executing cashout
								SNominal nominal = popupDialog.getNominal();
								// The chosen nominal's SKU identifies the amount sent to the back
								// end.
								doExecuteCashOut(mActivity, mListener, 
										"TestCashoutTransaction", // aTransactionId - dummy 
										nominal.getSku(), 
										dialingCode,
										phoneNumber);
							}
						} else {
							SdkUtils.showStatusDialog(mActivity, 
									mActivity.getString(SdkUtils.msgPhoneNumberRequired), false);
						}
					}
				}
			});
			
			popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
				@Override
				public void onDismiss() {
					// just set to null reference.
					NLog.d(KTag, "popupDialog.MGDialogFragmentListener.onDismiss() Called");
					// Clearing the reference makes the next open build a fresh dialog instead of
					// refreshing one that is gone.
					mOpenedDialog = null;
				}
			});
			
			// Tracked after showing so later operator answers refresh this dialog.
			popupDialog.showDialog(mActivity.getFragmentManager());
			mOpenedDialog = popupDialog;
		}
	}
	
	// ***************************************************
	// * to be called when calling activity has provided
	// * phone_number and gold_nominal
	// ***************************************************
	public void doExecuteCashOut(Activity aActivity, CashOutListener aListener, 
			String aTransactionId, String aSku, String aDialingCode, String aPhoneNumber) {
		
		// Can be called directly with a ready phone number and SKU; it sets the same activity and
		// listener fields that the answer handler reports to.
		mActivity = aActivity;
		mListener = aListener;
		
		SGameServer server = mPrefsManager.loadLastServer();
		if (server == null) {
			NLog.e(KTag, "server hasn't been set yet");
		}

		// A missing server is only logged; the request still goes out with server id -1.
		long serverId = (server==null) ? -1 : server.getServerId();
		SdkUtils.showConnectingToPlatformDialog(aActivity, false);
		MgSdkOkHttp3RequestFactory.getInstance(mActivity).
			postExecuteCashOutRequestPckg(serverId, mPrefsManager.loadMgToken(), aDialingCode, aPhoneNumber, aTransactionId, aSku, 
				new MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						OnComplete(KHttpTaskIndexExecuteCashOut, aStatusCode, aResponse);
					}
				});
	}
	
	// ***************************************************
	// * private methods
	// ***************************************************
	
	protected boolean isDialogAlreadyOpened(DialogFragment aOpenedDialog, String aTag) {
		return (aOpenedDialog != null && 
				aOpenedDialog.getTag() == aTag);
	}
	
	// check token status and selected server
	private boolean checkAndResume() {
		// Gates the flow on a non-empty stored token and a saved last server; each failure shows
		// its own status dialog and returns false.
		boolean retVal = false;
		
		// check auth token status
		String mgToken = mPrefsManager.loadMgToken();
		if (mgToken.length() == 0) {
			NLog.d(KTag, "Authentication token is null, disallow topup.");
			SdkUtils.showStatusDialog(mActivity, 
					mActivity.getString(SdkUtils.msgInvalidToken), false);	// token null means not authenticated or invalid token 
			return retVal;
		}
		
		// check last server set
		SGameServer gs = mPrefsManager.loadLastServer();
		if (gs == null) {
			SdkUtils.showStatusDialog(mActivity, 
					mActivity.getString(SdkUtils.msgServerNotSelected), false);
			return retVal;
		}
		
		retVal = true;
		return retVal;
	}
	
	// ***************************************************
	// * response handler
	// ***************************************************
	public void OnComplete(int aTaskIndex, int aStatusCode, byte[] aResponse) {
		// Every answer first hides the loading dialog; a transport or status error is shown to the
		// user and the listener is not called.
		NLog.d(KTag, "OnComplete, requestCode: " + aTaskIndex);
		SdkUtils.hideLoadingDialog(mActivity);
		
		String err_msg = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
        if (err_msg != null) {
            SdkUtils.showStatusDialog(mActivity, err_msg, false);
            return;
        }
		
        switch (aTaskIndex) {

        	case KHttpTaskIndexGetSupportedDialingCode:
        		// do parsing
        		handleGetSupportedDialingCode(aResponse);
        		break;

        	case KHttpTaskIndexGetCashOutOperator:
        		// do parsing
        		handleGetCashOutOperator(aResponse);
        		break;

        	case KHttpTaskIndexExecuteCashOut:
        		// do parsing
        		handleExecuteCashout(aResponse);
        		break;

        	default:
        		break;
        }
	}
	
    /**
     * A non-null list replaces the default dialing codes and reopens the dialog; a null list or an
     * unparseable body only shows a status dialog.
     */
    private void handleGetSupportedDialingCode(byte[] aResponse) {
        NLog.d(KTag, "handleGetSupportedDialingCode");
        DialingCodeListResponse resp = MgSdkResponseParser.ToResponse(aResponse, DialingCodeListResponse.class);

        // do validation
        if (resp != null) {
            if (resp.getDialingCodeList() != null) {
                mDialingCodeList = resp.getDialingCodeList();
                openCashOutDialog(mListener, null);
            } else { // no dialing code
                SdkUtils.showStatusDialog(mActivity,
                    mActivity.getString(SdkUtils.msgNoTopupOptions), false);
            }
        } else {    // response == null
            // show user failed message
            SdkUtils.showStatusDialog(mActivity,
                mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
        }
    }

    /**
     * Stores the operators and hands them to openCashOutDialog, which refreshes the tracked dialog
     * or opens a new one if it was dismissed meanwhile.
     */
    private void handleGetCashOutOperator(byte[] aResponse) {
        NLog.d(KTag, "handleGetCashOutOperator");
        OperatorListResponse resp = MgSdkResponseParser.ToResponse(aResponse, OperatorListResponse.class);

        // do validation
        if (resp != null) {
            // set operator
            if (resp.getOperatorList() != null) {
                mOperatorList = resp.getOperatorList();
                openCashOutDialog(mListener, mOperatorList);

            } else { // no operator found
                SdkUtils.showStatusDialog(mActivity,
                    mActivity.getString(SdkUtils.msgNoTopupOptions), false);
            }
        } else {    // response == null
            // show user failed message
            SdkUtils.showStatusDialog(mActivity,
                mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
        }
    }

    /**
     * Any nonzero server error shows the server message and reports KErrGeneral; zero shows the
     * thank-you text and reports KErrNone. An unparseable body shows the failure text and does not
     * call the listener.
     */
    private void handleExecuteCashout(byte[] aResponse) {
        NLog.d(KTag, "handleExecuteCashout");
        MgBaseResponse resp = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);

        // do validation
        if (resp != null) {
            // error condition handling
            if (resp.getError() != TError.KErrNone.Number()) {
                // error handle
                SdkUtils.showStatusDialog(mActivity, resp.getMessage(), false);
                mListener.onCashOutFinished(TError.KErrGeneral, "");
            } else {
                NLog.d(KTag, "errorCode: "+resp.getError());
                SdkUtils.showStatusDialog(mActivity,
                    mActivity.getString(SdkUtils.msgTopupThankyou), false);
                mListener.onCashOutFinished(TError.KErrNone, "");
            }
        } else {    // response == null
            // show user failed message
            SdkUtils.showStatusDialog(mActivity,
                mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
        }
    }
    
    
    /**
     * Must be forwarded from the host activity; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.KMgOnCashOutVerifyGuestRequestCode) {  // coming back from credentials update
			if (resultCode == Activity.RESULT_OK) {
				openCashOutDialog(mActivity, mListener);
			} else {
				mListener.onCashOutFinished(TError.KErrCancel, "");
			}
		}
	}
    
    
    // ***************************************************
	// * listener interface
	// ***************************************************
    public interface CashOutListener {
    	/**
    	 * Called with KErrNone, KErrGeneral or KErrCancel by the flow above, and the message is
    	 * always empty there.
    	 */
    	public void onCashOutFinished(TError aError, String aMessage);
    	public void onCashOutOperatorSubmit(String dialingCode, String phoneNumber, String transactionId, String nominalSku, long serverId, String custName);
    }
	
}
