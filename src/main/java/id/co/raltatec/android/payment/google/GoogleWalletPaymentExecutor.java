package id.co.raltatec.android.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

/**
 * Buys one SKU with Google Play in-app billing and consumes it once the platform has credited it. The caller checks
 * each purchase against the licence key with GoogleWalletSignatureVerification.
 */
public class GoogleWalletPaymentExecutor {

	private static final String KTag = "GoogleWalletPaymentExecutor";

	/** In-app billing is set up. */
	public static final byte EGwStateSetup = 0;
	/** The player's owned purchases were queried. */
	public static final byte EGwStateQueryInventory = 1;
	/** The purchase ended: KErrNone paid, KErrAlreadyExists owned before, KErrCancel not paid. */
	public static final byte EGwStatePurchaseComplete = 2;
	/** A purchase was consumed: KErrNone, KErrAlreadyExists for a pending one, KErrNotFound when not owned. */
	public static final byte EGwStateConsume = 3;
	/** An owned, unconsumed purchase of the SKU was found. */
	public static final byte EGwStatePurchaseAvailable = 4;

	/**
	 * One shared executor; every getInstance call replaces its activity, SKU, payload and
	 * listener.
	 */
	private static GoogleWalletPaymentExecutor mInstance = null;
	/**
	 * handleActivityResult claims only results with this code.
	 */
	private static final int KPurchaseRequestCode = 10001;

	private Activity mActivity = null;
	private String mSku = null;
	private String mDeveloperPayload = null;
	private IGoogleWalletPaymentListener mListener = null;

	private GoogleWalletPaymentExecutor() {
	}

	/**
	 * @param aLicenseKey
	 *            the app's licence key; the caller verifies purchases against it
	 */
	public static GoogleWalletPaymentExecutor getInstance(Activity aActivity, String aLicenseKey, String aSku,
			String aDeveloperPayload, IGoogleWalletPaymentListener aListener) {
		if (mInstance == null)
			mInstance = new GoogleWalletPaymentExecutor();
		mInstance.mActivity = aActivity;
		mInstance.mSku = aSku;
		mInstance.mDeveloperPayload = aDeveloperPayload;
		mInstance.mListener = aListener;
		return mInstance;
	}

	/**
	 * Sets billing up on the main thread once the caller has returned: hands an owned purchase of the SKU on, or
	 * else opens Google Play's purchase screen, whose answer comes back through handleActivityResult().
	 */
	public void execute() {
		NLog.d(KTag, "execute() SKU: " + mSku);
		// Posting defers setUp until execute() has returned, even on the main thread, so no
		// listener call comes from inside execute().
		new Handler(Looper.getMainLooper()).post(this::setUp);
	}

	private void setUp() {
		// States arrive in this order: Setup, QueryInventory, then either PurchaseAvailable and
		// PurchaseComplete, or the purchase screen.
		notifyState(EGwStateSetup, TError.KErrNone, null);

		Purchase owned = BillingService.getPurchase(mSku);
		notifyState(EGwStateQueryInventory, TError.KErrNone, null);
		// An owned, unconsumed purchase is handed on instead of buying again: PurchaseAvailable,
		// then PurchaseComplete with KErrAlreadyExists.
		if (owned != null) {
			notifyState(EGwStatePurchaseAvailable, TError.KErrNone, owned);
			notifyState(EGwStatePurchaseComplete, TError.KErrAlreadyExists, owned);
			return;
		}

		// The answer comes back only if the activity passes its onActivityResult on to
		// handleActivityResult.
		mActivity.startActivityForResult(BillingService.getBuyIntent(mSku, mDeveloperPayload), KPurchaseRequestCode);
	}

	/**
	 * Ends the purchase with the answer of Google Play's purchase screen.
	 *
	 * @return true when the result belonged to the payment
	 */
	public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// Other request codes are left for the caller to handle.
		if (aRequestCode != KPurchaseRequestCode)
			return false;
		// Whether BillingService.buy returns a purchase decides between KErrNone and KErrCancel.
		Purchase paid = BillingService.buy(mSku, mDeveloperPayload);
		NLog.d(KTag, paid != null ? "paid" : "not paid");
		notifyState(EGwStatePurchaseComplete, paid != null ? TError.KErrNone : TError.KErrCancel, paid);
		return true;
	}

	public void consumePurchase(Purchase aPurchase) {
		consume(aPurchase, TError.KErrNone);
	}

	/**
	 * Consumes a purchase that was paid in an earlier, interrupted payment.
	 */
	public void consumePendingPurchase(Purchase aPurchase) {
		consume(aPurchase, TError.KErrAlreadyExists);
	}

	private void consume(Purchase aPurchase, TError aResult) {
		boolean consumed = BillingService.consume(aPurchase.getToken());
		NLog.d(KTag, "consume " + aPurchase.getSku() + ": " + consumed);
		// A failed consume reports KErrNotFound, whatever aResult was.
		notifyState(EGwStateConsume, consumed ? aResult : TError.KErrNotFound, aPurchase);
	}

	public void dispose() {
		// After this every state is dropped until getInstance sets a listener again.
		mListener = null;
	}

	private void notifyState(byte aState, TError aError, Purchase aPurchase) {
		if (mListener != null)
			mListener.onPaymentState(this, aState, aError, aPurchase);
	}
}
