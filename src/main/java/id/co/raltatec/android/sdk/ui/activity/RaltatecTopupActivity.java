/*
 * Runs an in-app top-up purchase from start to finish. onCreate checks the stored token and last
 * server, sends temporary guests to credential setup, then fetches the supported payment channels,
 * sorts them and loads their icons before showing a channel chooser or going straight to a lone
 * channel. The default channel leads through a rate list and a server init request that yields a
 * transaction id. Google Play billing then runs through GoogleWalletPaymentExecutor, the purchase
 * is checked by SKU, payload and signature, confirmed with the server by an express request, and
 * finally consumed. Every HTTP response comes back through OnComplete with a task index. All calls
 * land in mCallList, and onDestroy cancels them.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.payment.google.GoogleWalletPaymentExecutor;
import id.co.raltatec.android.payment.google.GoogleWalletSignatureVerification;
import id.co.raltatec.android.payment.google.IGoogleWalletPaymentListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.RateListResponse;
import id.co.raltatec.android.sdk.core.net.response.SupportedChannelListResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupExpressResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupInitResponse;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.PaymentChannelsDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDenominationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDialogFragment;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Handles the denomination grid itself through OnItemClickListener. Dialog fragments are shown on
 * top of a blank layout, and only one is tracked at a time in mOpenedDialog.
 */
@SuppressLint("UseSparseArrays")
public class RaltatecTopupActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private static final String KTag = "RaltatecTopupActivity";
	/**
	 * Task ids passed to OnComplete so a response can be told apart from the others. Ids 0 to 4
	 * are fixed requests, and each listener hard-codes the id it reports.
	 */
	private static final int KHttpTaskInitGoogleTopup = 0;
	private static final int KHttpTaskInitDifferReferenceGoogleTopup = 1;
	private static final int KHttpTaskGetItems = 2;
	private static final int KHttpTaskConfirmGplayTransaction = 3;
	private static final int KHttpTaskFetchingSupportedChannels = 4;
	/**
	 * Icon downloads get ids from 10 upward, one per channel that needs a download, so they never
	 * collide with ids 0 to 4. For example, three channels missing icons are fetched as 10, 11 and
	 * 12.
	 */
	private static final int KHttpTaskFetchingChannelImageStartingIndex = 10;
	/**
	 * Read from the launch intent. A value of 1 makes dialog dismissals finish the activity rather
	 * than reopen an earlier step.
	 */
	private int mShowedPaymentChannels = 0;
	private String mDescription = null;
	/**
	 * Starts empty, but onCreate overwrites it with getStringExtra, which returns null when the
	 * extra is absent. The cancel path in openTopupDialog maps null back to an empty string.
	 */
	private String mOtherParam = "";
	/**
	 * The denomination being bought. Its SKU is compared with the purchase Google returns and is
	 * the key for the saved pending transaction.
	 */
	private STopUpDenomination mSelectedTopup;
	/**
	 * Backing list of ratesAdapterList. handleGetRateItems fills it, and it is cleared on back and
	 * whenever the denomination dialog opens or closes, so old rates never mix with new ones.
	 */
	private List<STopUpDenomination> rates = new ArrayList<STopUpDenomination>();
	private TopupDenominationAdapter ratesAdapterList;
	/**
	 * Set to 15 when a default channel is chosen and sent with the rates and init requests.
	 * mapPaymentProcedureHttpTask maps only 15 to a task.
	 */
	private short mPaymentProcedure;
	private GoogleWalletPaymentExecutor mGoogleWallet;
	private SecureRandom mRandom = new SecureRandom();
	/**
	 * Regenerated on every billing launch and compared with the payload on the returned purchase.
	 */
	private String mGoogleDevPayload;
	private String mGoogleLicenseKey;
	/**
	 * Server transaction id, taken from an init response or from the pending transaction saved in
	 * preferences. It is sent in the express request and appended to error messages.
	 */
	private String mToWalletTxnId;
	private String mPackageName = null;
	/**
	 * Every OkHttp call is added here so onDestroy can cancel it. Calls are only ever added, never
	 * removed.
	 */
	private ArrayList<Call> mCallList;
	private int mCharLevel;
	/**
	 * With mTopupAttemtps it bounds retries of the express request when the response body is null.
	 */
	private final int mMaxTopupAttempts = 3;
	private int mTopupAttemtps = 0;
	/**
	 * The one dialog this activity tracks. Each open method removes it before showing a new dialog
	 * and then stores the new one.
	 */
	private DialogFragment mOpenedDialog;
	/**
	 * When mSku is non-empty and mPointAmount is non-zero, the caller has preset the item. The
	 * flow then matches it in the rate list instead of showing the denomination picker.
	 */
	private String mSku;
	private int mPointAmount;
	/**
	 * Purchase awaiting server confirmation and consumption. topupUserOnGooglePurchase does
	 * nothing while it is null.
	 */
	private Purchase mPendingGooglePurchase = null;
	/**
	 * True while a consume or retry is in flight so back presses are ignored. OnComplete resets it
	 * on every response.
	 */
	private boolean mBackDisallowed = false;
	private List<SSupportedChannel> mSupportedChannelList = new ArrayList<SSupportedChannel>();
	/**
	 * onBackPressed clears this flag instead of finishing when it is set.
	 */
	private boolean mBackStatus;
	/**
	 * Filled by checkAndResume from the last saved game server and sent with the channel, init and
	 * rate requests.
	 */
	private long mServerId;

	/**
	 * Reads the top-up extras, where missing int extras default to 0, and validates the session.
	 * It then either hands a temporary guest to the welcome activity or starts the channel fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate - called");
		super.onCreate(savedInstanceState);
		setContentView(mBlankActvityLayoutId);

		mPackageName = getApplicationContext().getPackageName();
		mCallList = new ArrayList<Call>();

		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			mShowedPaymentChannels = launchIntent.getIntExtra("id.co.raltatec.android.sdk.paymentchannels", 0);
			mOtherParam = launchIntent.getStringExtra("id.co.raltatec.android.sdk.topup.otherParam");
			mSku = launchIntent.getStringExtra("id.co.raltatec.android.sdk.topup.sku");
			mPointAmount = launchIntent.getIntExtra("id.co.raltatec.android.sdk.topup.pointAmount", 0);
			mCharLevel = launchIntent.getIntExtra("id.co.raltatec.android.sdk.topup.characterLevel", 0);
			mDescription = launchIntent.getStringExtra("id.co.raltatec.android.sdk.topup.description");
		}

		// checkAndResume shows its own error dialog on failure, so nothing more happens here when
		// it returns false.
		if (checkAndResume()) {
			// A temporary guest must set credentials first. The result returns to onActivityResult
			// under the same request code, and that path starts the channel fetch itself.
			boolean bIsGuestUser = SharedPreferencesManager.getInstance(this).loadIsTemporaryGuest();
			if (bIsGuestUser) {
				Intent intent = new Intent(this, RaltatecWelcomeActivity.class);
				intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
				intent.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgOnTopupVerifyGuestRequestCode);
				startActivityForResult(intent, Constants.KMgOnTopupVerifyGuestRequestCode);
			} else {
				// Clears any tracked dialog so the connecting dialog is the only one shown while
				// channels load.
				dismissOpenedDialog();
				showConnectingToPlatformDialog(false);

				// Level is always sent. The description is added only when it is non-empty.
				Map<String, String> criterias = new HashMap<String, String>();
				criterias.put("level", String.valueOf(mCharLevel));
				if (mDescription != null && !mDescription.isEmpty()) {
					criterias.put("description", mDescription);
				}

				String market = ManifestData.getMarket(this);
				// Fetch supported channels
				mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postSupportedChannelsPckg(getPlatform(),
						mServerId, getMgToken(), mOtherParam, mPointAmount, market, criterias,
						new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
							@Override
							public void OnOkComplete(int id, byte[] responseBody) {
								// The listener's id argument is the status code, passed on as
								// aStatusCode. The task index is fixed at 4 so OnComplete routes
								// this response to the channel branch.
								OnComplete(KHttpTaskFetchingSupportedChannels, id, responseBody);
							}
						}));
			}
		}
	}

	/**
	 * Returns true only when a non-empty token and a last-selected server are both stored, and
	 * sets mServerId as a side effect. On either failure it shows a status dialog and returns
	 * false. It calls length() directly, so it relies on loadMgToken returning a non-null string.
	 */
	private boolean checkAndResume() {
		boolean resumeSucceeded = false;

		// Validate session
		String valueResponse;
		String token = mPrefsManager.loadMgToken();
		if (token.length() == 0) {
			valueResponse = getString(SdkUtils.msgInvalidToken);
			NLog.d(KTag, "Authentication token is null, disallow topup.");
			SdkUtils.showStatusDialog(this, valueResponse, true);
		} else {
			// Validate server
			SGameServer gs = mPrefsManager.loadLastServer();
			if (gs != null) {
				mServerId = gs.getServerId();
				resumeSucceeded = true;
			} else {
				valueResponse = getString(SdkUtils.msgServerNotSelected);
				SdkUtils.showStatusDialog(this, valueResponse, true);
			}
		}

		return resumeSucceeded;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume to the SDK's event tracker under this activity's tag.
		RaltatecAndroidSdk.getInstance(this).events().onResume(this, KTag);
	}

	/**
	 * Ignored while a consume or retry is running. Otherwise the rate list is cleared, and the
	 * activity finishes unless mBackStatus is set, in which case the flag is just cleared.
	 */
	@Override
	public void onBackPressed() {
		NLog.d(KTag, "Back button pressed.");

		if (mBackDisallowed) {
			NLog.d(KTag, "Back action is disallowed, ignoring action.");
		} else {
			rates.clear();
			if (mBackStatus) {
				mBackStatus = false;
			} else {
				finish();
			}
		}
	}

	/**
	 * Single dispatcher for every HTTP response, keyed by the task index. 3 confirms a purchase, 4
	 * loads channels, 10 and above are icons, and 0 to 2 are init and rate requests.
	 */
	public void OnComplete(int aIndex, int aStatusCode, byte[] aResponse) {
		NLog.d(KTag, "OnComplete - " + aIndex);
		// Re-enable user interaction
		mBackDisallowed = false;

		if (aIndex == KHttpTaskConfirmGplayTransaction) {
			handleGoogleWalletTransactionResult(aStatusCode, aResponse);
		} else if (aIndex == KHttpTaskFetchingSupportedChannels) {
			// validateResponse returns null when the status and body are acceptable; otherwise it
			// returns the message to show.
			String errorResponse = SdkUtils.validateResponse(this, aStatusCode, aResponse);

			if (errorResponse != null) {
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, errorResponse, true);
			} else {
				// Fetch SupportedChannels complete so we can call the second request
				String responseContent = new String(aResponse);
				NLog.d(KTag, "JHttpTask Index: " + aIndex + ", Response content: " + responseContent);
				SupportedChannelListResponse response = MgSdkResponseParser.ToResponse(aResponse,
						SupportedChannelListResponse.class);

				if (response == null) {
					String errorResponse1 = getString(SdkUtils.msgFailedToConnectPleaseTryAgain);
					hideLoadingDialog();
					SdkUtils.showStatusDialog(this, errorResponse1, true);
				} else {
					//1. Handle response, fill in data

					if (response.getChannels() != null && response.getChannels().size() > 0) {
						//2. populate data and image url then call imageurl to fetch the image
						mSupportedChannelList.clear();
						mSupportedChannelList.addAll(response.getChannels());

						//Sort Channels Based On Priority
						Collections.sort(mSupportedChannelList, new Comparator<SSupportedChannel>() {
							public int compare(SSupportedChannel lhs, SSupportedChannel rhs) {
								return Integer.compare(rhs.getPriority(), lhs.getPriority());
							}
						});

						int index = KHttpTaskFetchingChannelImageStartingIndex;
						for (SSupportedChannel channel : mSupportedChannelList) {
							// is file exist ? call image_url to retrieves it.
							if (channel.getIconUrl() != null && channel.getIconUrl().length() > 0) {
								String iconName = SdkUtils.getFileNameFromUrl(channel.getIconUrl());
								if (SdkUtils.isFileExist(this, iconName)) {
									// load from local file
									channel.setIconBitmap(SdkUtils.getImageBitmapFromFile(this, iconName));
									channel.setReady(true);
									continue;
								} else {
									NLog.d(KTag, "Fetching index " + index + " for image: " + channel.getIconUrl());
									// The loop counter changes each iteration, so a final copy is
									// needed for the anonymous listener to capture.
									final int indexTemp = index;
									mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).getImageRequestPckg(
											channel.getIconUrl(), new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
												@Override
												public void OnOkComplete(int id, byte[] responseBody) {
													OnComplete(indexTemp, id, responseBody);
												}
											}));
									// Stores the task index on the channel so the icon response
									// can be matched back to it in the image branch.
									channel.setIndex(index);
									index++;
								}
							} else {
								// A channel without an icon URL is ready at once.
								channel.setReady(true);
							}

						}

						// If the counter never moved, no download was started and every channel is
						// already ready, so the chooser opens now. Otherwise the last icon
						// response opens it.
						if (index == KHttpTaskFetchingChannelImageStartingIndex) {
							hideLoadingDialog();
							openPaymentChannelsDialog();
						}
					} else {
						String errorResponse1 = getString(SdkUtils.msgNoTopupOptions);
						hideLoadingDialog();
						SdkUtils.showStatusDialog(this, errorResponse1, true);
					}
				}
			}
		} else if (aIndex >= KHttpTaskFetchingChannelImageStartingIndex) {
			// Each icon response decodes the body, saves it and marks its channel ready, then
			// counts all ready channels. For example, with three channels of which two needed
			// downloads, the first response counts 2 of 3 and the second counts 3 of 3 and opens
			// the chooser. A null body still marks the channel ready with a null bitmap.
			NLog.d(KTag, "Image fetching index: " + aIndex);
			int channelsReady = 0;
			for (SSupportedChannel channel : mSupportedChannelList) {
				if (aIndex == channel.getIndex()) {
					byte[] img = aResponse;
					NLog.d(KTag, "asd: " + img);
					NLog.d(KTag, "asd: " + (img == null ? null : img.length));
					Bitmap image = img == null ? null : BitmapFactory.decodeByteArray(img, 0, img.length);
					SdkUtils.saveImageToInternal(this, image, SdkUtils.getFileNameFromUrl(channel.getIconUrl()));
					channel.setIconBitmap(image);
					channel.setReady(true);
				}

				if (channel.isReady()) {
					channelsReady++;
				}
			}
			NLog.d(KTag, "NumOf Ready channels: " + channelsReady);
			if (channelsReady == mSupportedChannelList.size()) {
				NLog.d(KTag, "all image is ready");
				hideLoadingDialog();
				openPaymentChannelsDialog();
			}
		} else {
			// Remaining ids 0, 1 and 2: the rate list and the two kinds of init request.
			hideLoadingDialog();

			String errorResponse = SdkUtils.validateResponse(this, aStatusCode, aResponse);

			if (errorResponse != null) {
				// Showing dialog that the transaction is failed or connection error.
				SdkUtils.showStatusDialog(this, errorResponse, false);
			} else {
				String responseContent = new String();
				NLog.d(KTag,
						"JHttpTask Index: " + aIndex + ", Response content: "
								+ new String(responseContent));

				if (aIndex == KHttpTaskGetItems) {
					handleGetRateItems(aStatusCode, aResponse);
				} else {
					// Both init tasks share this parsing; only the branch taken after a valid
					// transaction id differs.
					TopupInitResponse response = MgSdkResponseParser.ToResponse(aResponse,
							TopupInitResponse.class);

					if (response == null) {
						String errorConnection = getString(SdkUtils.msgFailedToConnectPleaseTryAgain);

						// Showing dialog that connection is failed.
						SdkUtils.showStatusDialog(this, errorConnection, false);
					} else if (response.getError() == -405) {
						String errorSupported = getString(SdkUtils.msgMethodNotSupported);
						SdkUtils.showStatusDialog(this, errorSupported, true);
					} else {
						String txnId = response.getTxnId();
						if (txnId == null || txnId.length() == 0) {
							String errorTransaction = getString(SdkUtils.msgTransNotFound);
							hideLoadingDialog();
							SdkUtils.showStatusDialog(this, errorTransaction, true);
						} else {
							// Normal init stores the new transaction id and launches Google Play
							// billing as a new transaction.
							if (aIndex == KHttpTaskInitGoogleTopup) {
								mToWalletTxnId = txnId;
								processGoogleWalletPayment(false);
							} else if (aIndex == KHttpTaskInitDifferReferenceGoogleTopup) {
								NLog.d(KTag, "KHttpTaskInitDifferReferenceGoogleTopup triggered");
								mToWalletTxnId = txnId;
								mTopupAttemtps = 0;
								topupUserOnGooglePurchase();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a finished transaction result to feedback. Success shows a status dialog that ends the
	 * activity, abort shows a toast, and anything else shows aMessage without ending.
	 */
	public void onTransactionComplete(final TError aError, final String aMessage) {
		NLog.d(KTag, "onTransactionComplete - aError: " + aError.toString());
		NLog.d(KTag, "onTransactionComplete - aMessage: " + aMessage);

		hideLoadingDialog();

		if (aError == TError.KErrNone) {
			// FINISHED success
			SdkUtils.showStatusDialog(this, getString(SdkUtils.lblTxnSuccessStr),
					true);
		} else if (aError == TError.KErrAbort) {
			// FINISHED cancelled
			int duration = 2000;

			SdkUtils.showBelowToast(getApplicationContext(),
					getString(SdkUtils.msgTransCancelled, duration));
		} // error
		else {
			SdkUtils.showStatusDialog(this, aMessage, false);
		}
	}

	/**
	 * The billing executor gets the result first. If it claims the result and the purchase failed,
	 * a preset-less flow returns to the denomination picker while a preset item ends the activity.
	 */
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		NLog.d(KTag, String.format(
				"onActivityResult - Request code: %d  Result code: %d",
				aRequestCode, aResultCode));

		boolean gwEvent = false;
		if (mGoogleWallet != null) {
			gwEvent = mGoogleWallet.handleActivityResult(aRequestCode, aResultCode, aData);
		}
		if (gwEvent) {
			if (aResultCode == Activity.RESULT_OK) {
				NLog.d(KTag, "Google payment is successful.");
			} else {
				NLog.d(KTag, "Google payment failed. Result code: " + aResultCode);
				if ((mSku == null || mSku.isEmpty()) && mPointAmount == 0) {
					openDenominationDialog();
				} else {
					finish();
				}
			}
		} else {
			super.onActivityResult(aRequestCode, aResultCode, aData);

			// After guest verification succeeds, checkAndResume runs again to set mServerId, and
			// its return value is not checked. The channel fetch then restarts with only the level
			// as a criterion.
			if (aRequestCode == Constants.KMgOnTopupVerifyGuestRequestCode) {
				if (aResultCode == Activity.RESULT_OK) {
					checkAndResume();

					Map<String, String> criterias = new HashMap<String, String>();
					criterias.put("level", String.valueOf(mCharLevel));

					String market = ManifestData.getMarket(this);
					showConnectingToPlatformDialog(false);
					mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postSupportedChannelsPckg(getPlatform(),
							mServerId, getMgToken(), mOtherParam, mPointAmount, market, criterias,
							new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
								@Override
								public void OnOkComplete(int id, byte[] responseBody) {
									OnComplete(KHttpTaskFetchingSupportedChannels, id, responseBody);
								}
							}));
				} else {
					// If verification is declined, the activity ends and reports cancellation to
					// its caller.
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			} else if (aRequestCode == Constants.KMgTopupWebViewRequestCode) {
				// Returning from the top-up web page brings the channel chooser back.
				openPaymentChannelsDialog();
			}
		}
	}

	/* Topup button handler */
	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
		// The grid holds STopUpDenomination items. A click proceeds only under procedure 15; under
		// any other procedure it does nothing.
		STopUpDenomination selectedTopup = (STopUpDenomination) aParent.getItemAtPosition(aPosition);

		// Check the validation of selected item.
		if (selectedTopup == null) {
			// Showing warning dialog about why initiate transaction cannot be
			// executed.
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgCantExecTrans),
					false);
		} else {
			// Send the request to initiate transaction
			if (mPaymentProcedure == 15) {
				checkGoogleWalletTxnExists(selectedTopup);
			}
		}
	}

	/**
	 * Sends the init request only when the procedure maps to a payment task. For example, 15 maps
	 * to task 0, which isPaymentTask accepts, and the response returns as task 0; any other
	 * procedure maps to -1 and nothing is sent. httpTask is never reassigned, so the listener can
	 * capture it.
	 */
	private void initTopup(STopUpDenomination aTopup) {
		NLog.d(KTag, "Executing purchase to wallet for value: " + aTopup.getValue()
				+ " - sku: " + aTopup.getSku());

		// Save the selected topup.
		mSelectedTopup = aTopup;

		int httpTask = mapPaymentProcedureHttpTask(mPaymentProcedure);

		if (isPaymentTask(httpTask)) {
			// Open OK HTTP Request
			mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).getTopupInitiationRequestPckg(mServerId,
					mPaymentProcedure, getMgToken(), (int) aTopup.getId(), mSku, mOtherParam,
					new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
						@Override
						public void OnOkComplete(int id, byte[] responseBody) {
							OnComplete(httpTask, id, responseBody);
						}
					}));
		}
	}

	/**
	 * Same init request as initTopup, but it skips the procedure mapping and reports as task 1. It
	 * is used when Google returns a purchase whose token differs from the one saved for this SKU.
	 */
	private void initGWDifferReferenceTopup(STopUpDenomination aTopup) {
		NLog.d(KTag, "Executing purchase to wallet for value: " + aTopup.getValue()
				+ " - sku: " + aTopup.getSku());

		// Save the selected topup.
		mSelectedTopup = aTopup;

		// Open OK HTTP Request
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).getTopupInitiationRequestPckg(mServerId,
				mPaymentProcedure, getMgToken(), (int) aTopup.getId(), mSku, mOtherParam,
				new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int id, byte[] responseBody) {
						OnComplete(KHttpTaskInitDifferReferenceGoogleTopup, id, responseBody);
					}
				}));
	}

	/**
	 * Only procedure 15 has a case, so every other value returns -1.
	 */
	private int mapPaymentProcedureHttpTask(short paymentProcedure) {
		int taskId = -1;

		switch (paymentProcedure) {
			case 15:
				taskId = KHttpTaskInitGoogleTopup;
		}

		return taskId;
	}

	/**
	 * Only task 0 counts as a payment task. The result is a boxed Boolean, unboxed by the callers'
	 * if statements.
	 */
	private Boolean isPaymentTask(int task) {
		Boolean result = false;

		switch (task) {
			case 0:
				result = true;
				break;
		}

		return result;
	}

	/**
	 * A transaction id saved under the item's SKU means an earlier purchase was never confirmed.
	 * It is reused and billing relaunches as a pending transaction; otherwise a new init request
	 * starts.
	 */
	private void checkGoogleWalletTxnExists(STopUpDenomination aSelectedTopup) {
		NLog.d(KTag, "checkGoogleWalletTxnExists()");
		mSelectedTopup = aSelectedTopup;

		String lastTxnId = mPrefsManager.loadLastGWTxnId(mSelectedTopup.getSku());

		if (lastTxnId != null && lastTxnId.length() > 0) {
			// Yes exists - complete the transaction
			NLog.d(KTag, "Processing Google Wallet Pending Transaction");
			mToWalletTxnId = lastTxnId;
			processGoogleWalletPayment(true);
		} else {
			// No - proceed to normal flow
			dismissOpenedDialog();
			NLog.d(KTag, "go to initTopup()");
			initTopup(mSelectedTopup);
		}
	}

	/**
	 * commitAllowingStateLoss lets the removal go through even after the activity state has been
	 * saved. The field itself is left pointing at the removed dialog.
	 */
	private void dismissOpenedDialog() {
		if (mOpenedDialog != null) {
			getFragmentManager().beginTransaction().remove(mOpenedDialog).commitAllowingStateLoss();
		}
	}

	/**
	 * A null license key from the manifest stops the flow with a permission message. Otherwise a
	 * new payload is generated, the executor is created with mGwListener, and the loading text
	 * shows whether a pending or a new transaction is in progress.
	 */
	private void processGoogleWalletPayment(boolean aOldTxn) {
		mGoogleLicenseKey = ManifestData.getGplusLicenseKey(this);

		if (mGoogleLicenseKey == null) {
			// Showing dialog that google license is null.
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgAppNoOpPerm), false);
		} else {
			mGoogleDevPayload = genGoogleDevPayload();

			NLog.d(KTag, String.format(
					"Executing Google Wallet payment - SKU: %s  Dev Payload: %s  License: %s",
					mSelectedTopup.getSku(), mGoogleDevPayload, mGoogleLicenseKey));

			mGoogleWallet = GoogleWalletPaymentExecutor.getInstance(
					this, mGoogleLicenseKey, mSelectedTopup.getSku(), mGoogleDevPayload, mGwListener);
			mGoogleWallet.execute();
			String msg;
			if (aOldTxn) {
				msg = getString(SdkUtils.msgProcessingPendingTxn);
			} else {
				msg = getString(SdkUtils.lblWaitThirdPartyStr);
			}
			showLoadingDialog(msg, true);

		}
	}

	/**
	 * 130 random bits written in base 32 give at most 26 characters, since each character holds 5
	 * bits.
	 */
	private String genGoogleDevPayload() {
		return new BigInteger(130, mRandom).toString(32);
	}

	/**
	 * Receives billing state changes as byte codes. Codes 0, 1 and 4 are only logged, 2 carries a
	 * finished purchase, and 3 follows consumption. The return value tells the executor whether
	 * the state was handled.
	 */
	private IGoogleWalletPaymentListener mGwListener = new IGoogleWalletPaymentListener() {
		public boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor,
									  byte aGwState, TError aError, Purchase aPurchase) {
			boolean handled = false;

			switch (aGwState) {
				case 0:
					// IN-APP BILLING SETUP COMPLETE
					NLog.d(KTag, "EGwStateSetup - err: " + aError.toString());

					handled = true;
					break;

				case 1:
					// END QUERY INVENTORY
					NLog.d(KTag, "EGwStateQueryInventory - err: " + aError.toString());

					handled = true;
					break;

				case 4:
					// PURCHASE AVAILABLE
					NLog.d(KTag, "EGwStatePurchaseAvailable - err: " + aError.toString());

					handled = true;
					break;

				case 2:
					// PURCHASE COMPLETE
					NLog.d(KTag, "EGwStatePurchaseComplete - err: " + aError.toString());

					// A purchase the account already owns is treated like a new one so it can
					// still be confirmed and consumed.
					if (aError == TError.KErrNone
							|| aError == TError.KErrAlreadyExists) {
						String sentSku = mSelectedTopup.getSku();
						String rcvSku = aPurchase.getSku();
						String rcvOrder = aPurchase.getOrderId();
						String rcvPayload = aPurchase.getDeveloperPayload();
						String rcvPurchaseToken = aPurchase.getToken();

						NLog.d(KTag, String.format(
								"SKU: %s  order id: %s  payload: %s  purchaseToken: %s",
								rcvSku, rcvOrder, rcvPayload, rcvPurchaseToken));

						// Validate the SKU returned
						if (sentSku.compareTo(rcvSku) != 0) {
							NLog.e(KTag, String.format(
									"Mismatched SKU - Expected: %s  Found: %s",
									mSelectedTopup.getSku(), rcvSku));
							SdkUtils.showStatusDialog(RaltatecTopupActivity.this,
									getString(SdkUtils.msgTransInvalid), true);
						}
						// Unless the item already exists, always validate payload
						else if (aError != TError.KErrAlreadyExists
								&& mGoogleDevPayload.compareTo(rcvPayload) != 0) {
							NLog.e(KTag, String.format(
									"Mismatched dev payload - Expected: %s  Found: %s",
									mGoogleDevPayload, rcvPayload));
							SdkUtils.showStatusDialog(RaltatecTopupActivity.this,
									getString(SdkUtils.msgTransInvalid), true);
						} else {
							String signedData = aPurchase.getOriginalJson();
							String signature = aPurchase.getSignature();

							// VERIFY TRANSACTION SIGNATURE RESPONSE
							boolean verifySuccess = GoogleWalletSignatureVerification
									.verify(mGoogleLicenseKey, signedData, signature);

							if (!verifySuccess) {
								NLog.e(KTag, "Google Wallet transaction response signature mismatch");
								SdkUtils.showStatusDialog(RaltatecTopupActivity.this,
										getString(SdkUtils.msgTransVerifyFail), true);
							} else {
								// Already complete, check if same reference
								String mpg = mPrefsManager.loadLastGWTxnId(sentSku);
								if (mpg != null) {
									NLog.d(KTag, "MPG is exists, check reference");

									String lastRefId = mPrefsManager.loadLastGWToken(sentSku);
									if (lastRefId != null && !lastRefId.equalsIgnoreCase(aPurchase.getToken())) {
										// different refrenceId
										NLog.d(KTag, "Google Wallet order id is different, create new init");

										mPendingGooglePurchase = aPurchase;
										initGWDifferReferenceTopup(mSelectedTopup);
										break;
									}
								}

								// When the tokens match or nothing is saved, the purchase is
								// confirmed straight away with a reset retry counter.
								mPendingGooglePurchase = aPurchase;
								mTopupAttemtps = 0;
								topupUserOnGooglePurchase();
							}

							handled = true;
						}
					}
					// Something went wrong with google wallet transaction
					else if (aError == TError.KErrGeneral) {
						NLog.e(KTag, "Google Wallet transaction error");
						SdkUtils.showStatusDialog(RaltatecTopupActivity.this,
								getString(SdkUtils.msgNoTopupOptions), true);
					} else {
						handled = true;
					}

					break;

				case 3:
					// CONSUME COMPLETE
					NLog.d(KTag, "EGwStateConsume - err: " + aError.toString());

					// Consumption ends the flow, so the saved transaction for the SKU is cleared,
					// and the next checkGoogleWalletTxnExists starts a new init. Both branches
					// show the same success dialog.
					mPrefsManager.clearLastGWTxn(mSelectedTopup.getSku());
					hideLoadingDialog();
					if (aError == TError.KErrAlreadyExists) {
						dismissOpenedDialog();
						openTopupDialog(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess, mSelectedTopup);
					} else {
						dismissOpenedDialog();
						openTopupDialog(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess, mSelectedTopup);
					}
					handled = true;
					break;
			}

			return handled;
		}
	};

	/**
	 * Saves SKU, transaction id and token before the request, so a confirmation that never
	 * completes can be resumed later through checkGoogleWalletTxnExists. The reference joins five
	 * fields with pipes: SKU, order id, payload, token and package name.
	 */
	private void topupUserOnGooglePurchase() {
		if (mPendingGooglePurchase != null) {
			NLog.d(KTag, String.format(
					"topupUserOnGooglePurchase - attempt %d of %d...",
					mTopupAttemtps, mMaxTopupAttempts));

			// Save transaction data in case the whole process is interrupted
			mPrefsManager.saveLastGWTxn(
					mPendingGooglePurchase.getSku(),
					mToWalletTxnId,
					mPendingGooglePurchase.getToken());

			String reference = String.format("%s|%s|%s|%s|%s",
					mPendingGooglePurchase.getSku(),
					mPendingGooglePurchase.getOrderId(),
					mPendingGooglePurchase.getDeveloperPayload(),
					mPendingGooglePurchase.getToken(),
					mPackageName);

			// The response returns as task 3 and is handled by
			// handleGoogleWalletTransactionResult.
			mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).getExpressTopupRequestPckg(
					mToWalletTxnId, null, null, reference, getMgToken(),
					new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
						@Override
						public void OnOkComplete(int id, byte[] responseBody) {
							OnComplete(KHttpTaskConfirmGplayTransaction, id, responseBody);
						}
					}));
		}
	}

	/**
	 * Requests the rate list for the current procedure; the response returns as task 2. The
	 * loading dialog is shown after the request is queued.
	 */
	public void getBillingRates(String aOtherParam) {
		// Open OK HTTP Request
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).getBillingRates(mPaymentProcedure, getMgToken(),
				aOtherParam, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int id, byte[] responseBody) {
						OnComplete(KHttpTaskGetItems, id, responseBody);
					}
				}));

		// Show the dialog loading while retrieving the data
		showConnectingToPlatformDialog(false);
	}

	/**
	 * Cancels every queued call so no response reaches a destroyed activity, then releases the
	 * billing executor.
	 */
	@Override
	public void onDestroy() {
		NLog.d(KTag, "onDestroy()");
		super.onDestroy();

		// Kill all calls
		for (Call call : mCallList) {
			call.cancel();
		}

		if (mGoogleWallet != null) {
			mGoogleWallet.dispose();
		}
	}

	/**
	 * Skips the work if the chooser is already showing or there are no channels. A single default
	 * channel sets procedure 15, then fetches rates for a preset item or opens the picker. A
	 * single web channel opens the web page, and dismissing that page finishes the activity.
	 * Several channels get the chooser dialog.
	 */
	private void openPaymentChannelsDialog() {
		NLog.d(KTag, "openPaymentChannelsDialog()");
		if (!isDialogAlreadyOpened(mOpenedDialog, "PaymentChannelsDialogFragment") && mSupportedChannelList != null &&
				mSupportedChannelList.size() > 0) {
			if (mSupportedChannelList.size() == 1) {
				// Only one channel supported, open it directly.
				NLog.d(KTag, "Only one web channel is supported. Immediately open the view.");
				SSupportedChannel chan = mSupportedChannelList.get(0);
				if (chan.getType().equals("default")) {
					NLog.d(KTag, "Only default channel is supported. Open Google Wallet");
					mPaymentProcedure = 15;
					if (mSku != null && !mSku.isEmpty() && mPointAmount > 0) {
						getBillingRates(mOtherParam);
					} else {
						openDenominationDialog();
					}
				} else if (chan.getType().equals("web")) {
					NLog.d(KTag, "Launching other topup page - url: " + chan.getUrl());
					launchWebviewActivity(chan.getUrl(), Constants.KMgTopupWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
						@Override
						public void onDismiss() {
							finish();
						}
					});
				}
			} else {
				final PaymentChannelsDialogFragment popupDialog = PaymentChannelsDialogFragment.newInstance(
						mShowedPaymentChannels, mSku, mDescription);
				popupDialog.setPaymentChannelsDialogFragmentListener(
						new PaymentChannelsDialogFragment.PaymentChannelsDialogFragmentListener() {
					@Override
					public void onChannelSelected(SSupportedChannel channel) {
						NLog.d(KTag, "onChannelSelected: " + channel.getLabel());
						// With a preset item the chooser stays open under the next step; otherwise
						// it is dismissed first.
						if (mSku == null || mSku.isEmpty() || mPointAmount == 0)
							popupDialog.dismiss();

						if (channel.getType().equals("default")) {
							mPaymentProcedure = 15;
							if (mSku != null && !mSku.isEmpty() && mPointAmount > 0) {
								getBillingRates(mOtherParam);
							} else {
								openDenominationDialog();
							}
						} else if (channel.getType().equals("web")) {
							//Open web URL
							NLog.d(KTag, "Launching other topup page - url: " + channel.getUrl());
							// Dismissing the web page from a multi-channel chooser returns to the
							// chooser rather than finishing.
							launchWebviewActivity(channel.getUrl(), Constants.KMgTopupWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
								@Override
								public void onDismiss() {
									openPaymentChannelsDialog();
								}
							});
						}
					}
				});
				popupDialog.setSupportedChannelList(mSupportedChannelList);
				dismissOpenedDialog();
				popupDialog.showDialog(getFragmentManager());
				mOpenedDialog = popupDialog;
			}
		}
	}

	/**
	 * Shorthand for a top-up dialog with no member and the wallet flag off.
	 */
	private void openTopupDialog(TopupDialogFragment.TopupDialogEnum aTopupEnum, final STopUpDenomination aItem) {
		openTopupDialog(aTopupEnum, aItem, false, null);
	}

	@SuppressWarnings("unused")
	private void openTopupDialog(TopupDialogFragment.TopupDialogEnum aTopupEnum, final STopUpDenomination aItem,
								 boolean aTopupFromMGWallet, SMember aMember) {
		// Returns early so a second top-up dialog is never stacked on an open one.
		if (isDialogAlreadyOpened(mOpenedDialog, "TopupDialogFragment")) {
			return;
		}

		final TopupDialogFragment popupDialog = TopupDialogFragment.newInstance(
				aTopupEnum, aItem, aMember);
		popupDialog.setClickHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOpenedDialog();

				// Buy now starts a new init for the dialog's item.
				if (v == popupDialog.getBtnBuyNow()) {
					initTopup(aItem);
				} else if (v == popupDialog.getBtnCancel()) {
					Intent intent = new Intent();
					intent.putExtra("id.co.raltatec.android.sdk.topup.sku", mSelectedTopup.getSku());
					intent.putExtra("id.co.raltatec.android.sdk.topup.otherParam", mOtherParam == null ? "" : mOtherParam);
					intent.putExtra("id.co.raltatec.android.sdk.topup.pointAmount", mSelectedTopup.getValue());
					intent.putExtra("id.co.raltatec.android.sdk.topup.inGameValue", mSelectedTopup.getInGameValue());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
			@Override
			public void onDismiss() {
				// On dismiss, channel mode 1 finishes, a preset item returns to the chooser, and
				// otherwise the denomination picker opens again.
				if (mShowedPaymentChannels == 1) {
					finish();
				} else if (mSku != null && !mSku.isEmpty() && mPointAmount != 0) {
					openPaymentChannelsDialog();
				} else {
					openDenominationDialog();
				}
			}
		});
		dismissOpenedDialog();
		popupDialog.showDialog(getFragmentManager());
		mOpenedDialog = popupDialog;
	}

	/**
	 * The picker is shown only when no item is preset, but rates are always requested. With a
	 * preset item, the rate response goes to the matching path in handleGetRateItems instead of
	 * filling the grid.
	 */
	private void openDenominationDialog() {
		NLog.d(KTag, "Open Topup Denomination Dialog");

		if (!isDialogAlreadyOpened(mOpenedDialog, "TopupDenominationDialogFragment")) {
			rates.clear();
			final TopupDenominationDialogFragment popupDialog = TopupDenominationDialogFragment.newInstance();
			popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
				@Override
				public void onDismiss() {
					// In channel mode 1 the chooser reopens only if more than one channel exists;
					// otherwise the activity ends.
					if (mShowedPaymentChannels == 1) {
						if (mSupportedChannelList.size() > 1) {
							openPaymentChannelsDialog();
						} else {
							finish();
						}
					} else {
						rates.clear();
						openPaymentChannelsDialog();
					}
				}
			});
			if (mSku == null || mSku.isEmpty() || mPointAmount == 0) {
				ratesAdapterList = new TopupDenominationAdapter(this, rates);
				popupDialog.setGvDenominationAdapter(ratesAdapterList);
				popupDialog.setGvDenominationItemClickListener(this);
				dismissOpenedDialog();
				popupDialog.showDialog(getFragmentManager());
				mOpenedDialog = popupDialog;
			}

			getBillingRates(mOtherParam);
		}
	}

	/**
	 * Handles the express confirmation. Success codes trigger consumption, whose result arrives in
	 * listener state 3; other codes show an error. When validation passes but the body is null,
	 * the request is retried.
	 */
	private void handleGoogleWalletTransactionResult(int aStatusCode, byte[] aResponse) {
		NLog.d(KTag, "Google Play topup transaction response...");

		String errorResponse = SdkUtils.validateResponse(this, aStatusCode, aResponse);

		if (errorResponse != null) {
			// Showing dialog that the transaction is failed or connection error.
			SdkUtils.showStatusDialog(this, errorResponse, true);
		} else if (aResponse != null) {
			TopupExpressResponse response = MgSdkResponseParser.ToResponse(aResponse,
					TopupExpressResponse.class);

			if (response.getError() == TError.KErrNone.Number()) {
				// Success!
				NLog.d(KTag, "OnComplete - Consuming Success Transaction");
				// Back is blocked until the consume result produces the next server response or
				// dialog.
				mBackDisallowed = true;
				mGoogleWallet.consumePurchase(mPendingGooglePurchase);
			}// Pending transaction
			else if (response.getError() == -2202) {
				NLog.d(KTag, "OnComplete - Consuming Pending Success Transaction");
				mBackDisallowed = true;
				mGoogleWallet.consumePendingPurchase(mPendingGooglePurchase);
			}// Test transaction
			else if (response.getError() == 999999) {
				NLog.d(KTag, "OnComplete - Consuming Test Transaction Succeed");
				mBackDisallowed = true;
				mGoogleWallet.consumePendingPurchase(mPendingGooglePurchase);
			} else if (response.getError() == -405) {
				NLog.d(KTag, "OnComplete - Operation not supported");
				String errorConnection = getString(SdkUtils.msgMethodNotSupported);

				// Showing dialog that the operation is not supported.
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, errorConnection, true);
			} else {
				NLog.d(KTag, String.format(
						"OnComplete - error: %s, message: %s",
						response.getError(), response.getMessage()));

				// Showing dialog that the transaction is failed or connection error.
				hideLoadingDialog();
				// The message comes from getErrorMessage and carries the transaction id.
				SdkUtils.showStatusDialog(this, getErrorMessage(response.getErrorCode()), true);
			}
		} else {
			// No response, retry the topup
			if (mTopupAttemtps <= mMaxTopupAttempts && mPendingGooglePurchase != null) {
				NLog.d(KTag, "Google purchase topup failed, retrying...");
				mBackDisallowed = true;
				mTopupAttemtps++;
				topupUserOnGooglePurchase();
			} else {
				NLog.d(KTag, "Google purchase topup failed, max attempts reached, will not retry.");
				mPendingGooglePurchase = null;

				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, getString(SdkUtils.msgTransInvalid), true);
			}
		}
	}

	/**
	 * For a preset item, the rate list is searched for an entry whose SKU and value both match. A
	 * match goes through checkGoogleWalletTxnExists, and no match shows the no-options message.
	 * Without a preset item, the rates fill the grid adapter that openDenominationDialog created
	 * before requesting them.
	 */
	private void handleGetRateItems(int aStatusCode, byte[] aResponse) {
		// Success
		RateListResponse response = MgSdkResponseParser.ToResponse(aResponse,
				RateListResponse.class);
		if (response != null) {
			if (response.getRates() != null) {
				if (mSku != null && !mSku.isEmpty() && mPointAmount != 0) {
					boolean itemFound = false;

					for (STopUpDenomination rate : response.getRates()) {
						if (rate.getSku().equals(mSku) && rate.getValue() == mPointAmount) {
							itemFound = true;
							int httpTask = mapPaymentProcedureHttpTask(mPaymentProcedure);
							if (isPaymentTask(httpTask)) {
								//default is Google Wallet
								if (httpTask == 0) {
									checkGoogleWalletTxnExists(rate);
								}
							}
							break;
						}
					}

					if (!itemFound) {
						NLog.d(KTag, "Item Not Found");
						// Showing Error Dialog
						String errorResponse = getString(SdkUtils.msgNoTopupOptions);
						dismissOpenedDialog();
						SdkUtils.showStatusDialog(this, errorResponse, true);
					}
				} else {
					NLog.d(KTag, "No Item Choosed before, fill in rates");
					rates.addAll(response.getRates());
					ratesAdapterList.notifyDataSetChanged();
				}
			} else {
				String errorResponse = getString(SdkUtils.msgNoTopupOptions);

				// Showing dialog to notify the current status.
				SdkUtils.showStatusDialog(this, errorResponse, true);
			}
		} else {
			String errorResponse = getString(SdkUtils.msgFailedToConnectPleaseTryAgain);

			SdkUtils.showStatusDialog(this, errorResponse, true);
		}
	}

	/**
	 * Maps a server error code to a message resource, with unknown codes falling to a generic
	 * failure text, then appends the transaction id. For example, -2203 gives the voucher-expired
	 * text followed by a new line and "ID: " with mToWalletTxnId.
	 */
	private String getErrorMessage(int aErrorCode) {
		int stringId;
		switch (aErrorCode) {
			// System error
			case -99:
				stringId = SdkUtils.msgSystemError;
				break;
			// Wrong code
			case -1:
			case -3:
			case -2201:
				stringId = SdkUtils.msgWrongCode;
				break;
			// Voucher code already used
			case -2202:
			case -2216:
				stringId = SdkUtils.msgVoucherHasBeenUsed;
				break;
			// Voucher code expired
			case -2203:
				stringId = SdkUtils.msgVoucherExpired;
				break;
			// Too many voucher verification attempts
			case -2207:
				stringId = SdkUtils.msgExceedVoucherVerifyAttempts;
				break;
			// Voucher code not issued
			case -2209:
				stringId = SdkUtils.msgVoucherHasNotBeenIssued;
				break;
			// IP restriction
			case -10009:
				stringId = SdkUtils.msgIpRestricted;
				break;
			// Account not found
			case -20000:
				stringId = SdkUtils.msgAccountNotFound;
				break;
			// Game purchase failed
			case -10007:
				stringId = SdkUtils.msgGamePurchaseFailed;
				break;
			// No character created to make a purchase
			case -10008:
				stringId = SdkUtils.msgCharacterIsNotCreated;
				break;
			// General error
			case -10301:
			case -10400:
				stringId = SdkUtils.msgErrorOccurred;
				break;
			// Non-existent transaction id
			case -10305:
			case -10402:
				stringId = SdkUtils.msgWrongTxnId;
				break;
			// Data error
			case -10401:
				stringId = SdkUtils.msgDataErrorOccurred;
				break;
			default:
				stringId = SdkUtils.msgTransactionFailedDefault;
				break;
		}

		return getString(stringId) +
				"\nID: " + mToWalletTxnId;
	}
}
