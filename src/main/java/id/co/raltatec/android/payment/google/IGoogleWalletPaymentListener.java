package id.co.raltatec.android.payment.google;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

/**
 * Google Play in-app billing events of GoogleWalletPaymentExecutor.
 */
public interface IGoogleWalletPaymentListener {

	/**
	 * @param aGwState
	 *            one of GoogleWalletPaymentExecutor's EGwState constants
	 * @param aError
	 *            for EGwStatePurchaseComplete: KErrNone paid, KErrAlreadyExists owned before, KErrCancel not paid
	 * @param aPurchase
	 *            the purchase, or null
	 * @return true when the event was handled
	 */
	public boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState, TError aError,
			Purchase aPurchase);
}
