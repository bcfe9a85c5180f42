/*
 * Shows one top-up denomination in a dialog whose layout depends on a mode: confirming a gateway
 * purchase or announcing a completed one. newInstance packs the item, the member and the mode into
 * the arguments, and onCreate reads them back. onCreateView finds the views, fills in the item
 * text and hides the sections that the mode doesn't use. The buy and top-up buttons go to the
 * inherited mClickHandler. Cancel calls the inherited mListener, except in success mode, where it
 * also goes to mClickHandler.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.Locale;

public class TopupDialogFragment extends BaseDialogFragment
{
	/**
	 * Selects which parts of the dialog stay visible; a null mode leaves the full layout
	 * untouched, because neither branch in onCreateView matches it.
	 */
	public enum TopupDialogEnum
	{
		ConfirmationPurchaseGW, // user picked denomination and want to top up via gateway, show confirmation dialog
		PurchaseSuccess
	}
	
	private TopupDialogEnum mTopupEnum;
	private STopUpDenomination mItem;
	
	public static final String KTag = "TopupDialogFragment";
	private static final String mItemKey = "id.co.raltatec.android.sdk.ui.dialogfragment.item";
	private static final String mMemberKey = "id.co.raltatec.android.sdk.ui.dialogfragment.member";
	private static final String mTopupEnumKey = "id.co.raltatec.android.sdk.ui.dialogfragment.topup_enum";
	private static final int mTopupDialogLayout = ViewUtil.getLayoutId("popup_raltatec_topup_dialog");

	private final int mTxtTopupDialogTitleId = ViewUtil.getId("txtTopupDialogTitle");
	private final int mTxtTopupDialogPackNameId = ViewUtil.getId("txtTopupDialogPackName");
	private final int mTxtTopupDialogPackDescId = ViewUtil.getId("txtTopupDialogPackDesc");
	private final int mTxtTopupDialogPriceId = ViewUtil.getId("txtTopupDialogPrice");
	private final int mTxtTopupDialogWalletPointId = ViewUtil.getId("txtTopupDialogWalletPoint");
	private final int mBtnTopupDialogTopupWalletId = ViewUtil.getId("btnTopupWallet");
	private final int mBtnTopupDialogBuyNowId = ViewUtil.getId("btnBuyNow");
	private final int mBtnTopupDialogCancelId = ViewUtil.getId("btnCancel");
	private final int mllTopupDialogPriceId = ViewUtil.getId("llTopupDialogPrice");
	private final int mllTopupDialogWalletPointId = ViewUtil.getId("llTopupDialogWallet");
	private final int mViewSeparator1Id = ViewUtil.getId("viewSeparator1");
	private final int mViewSeparator2Id = ViewUtil.getId("viewSeparator2");
	private final int mBgBtnGreenId = ViewUtil.getDrawableId("bg_button_green");
	
	private TextView txtTopupDialogTitle;
	private TextView txtTopupDialogPackName;
	private TextView txtTopupDialogPackDesc;
	private TextView txtTopupDialogPrice;
	private TextView txtTopupDialogWalletPoint;
	private Button btnTopupWallet;
	private Button btnBuyNow;
	private Button btnCancel;
	private LinearLayout llTopupDialogPrice, llTopupDialogWallet;
	private View viewSeparator1, viewSeparator2;
	private SMember mMember;

	
	public static TopupDialogFragment newInstance(TopupDialogEnum aTopupEnum, STopUpDenomination aItem, SMember aMember)
	{
		TopupDialogFragment lFragment = new TopupDialogFragment();

		Bundle lArgs = new Bundle();
		lArgs.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mTopupDialogLayout);
		lArgs.putParcelable(mItemKey, aItem);
		lArgs.putParcelable(mMemberKey, aMember);
		lArgs.putSerializable(mTopupEnumKey, aTopupEnum);
		lFragment.setArguments(lArgs);
		// Set directly as well as in the arguments; onCreate replaces it with the value read back
		// from the arguments whenever they are present.
		lFragment.mTopupEnum = aTopupEnum;
		
		return lFragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Retained, so a configuration change keeps this instance and its fields, and onDestroy
		// runs only when the fragment is finally removed.
		setRetainInstance(true);
		
		Bundle args = getArguments();
		if(args != null)
		{
			// The item and member are read as Parcelable and the mode as Serializable, matching
			// how newInstance stored them.
			mItem = args.getParcelable(mItemKey);
			mMember = args.getParcelable(mMemberKey);
			mTopupEnum = (TopupDialogEnum) args.getSerializable(mTopupEnumKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
				
		llTopupDialogPrice = (LinearLayout)mView.findViewById(mllTopupDialogPriceId);
		llTopupDialogWallet = (LinearLayout)mView.findViewById(mllTopupDialogWalletPointId);
		viewSeparator1 = mView.findViewById(mViewSeparator1Id);
		viewSeparator2 = mView.findViewById(mViewSeparator2Id);
		txtTopupDialogTitle = (TextView) mView.findViewById(mTxtTopupDialogTitleId);
		txtTopupDialogPackName = (TextView) mView.findViewById(mTxtTopupDialogPackNameId);
		txtTopupDialogPackDesc = (TextView) mView.findViewById(mTxtTopupDialogPackDescId);
		txtTopupDialogPrice = (TextView) mView.findViewById(mTxtTopupDialogPriceId);
		txtTopupDialogWalletPoint = (TextView) mView.findViewById(mTxtTopupDialogWalletPointId);
		btnTopupWallet = (Button) mView.findViewById(mBtnTopupDialogTopupWalletId);
		btnBuyNow = (Button) mView.findViewById(mBtnTopupDialogBuyNowId);
		btnCancel = (Button) mView.findViewById(mBtnTopupDialogCancelId);
		
		// mItem must be non-null here; a null item passed to newInstance makes this line throw a
		// NullPointerException. Both the name and the description are filled from getItem.
		txtTopupDialogPackName.setText(mItem.getItem());
		txtTopupDialogPackDesc.setText(mItem.getItem());
		
		// default handler
		btnTopupWallet.setOnClickListener(mClickHandler);
		btnBuyNow.setOnClickListener(mClickHandler);
		// By default, cancel dismisses through mListener; success mode replaces this handler
		// below.
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.onDismiss();
			}
		});
		
		// adjust layout
		Locale locale = getActivity().getResources().getConfiguration().locale;
		// Confirmation mode shows the price formatted for the device locale. It hides the wallet
		// row, its separator and the wallet top-up button, leaving buy now and cancel.
		if (mTopupEnum == TopupDialogEnum.ConfirmationPurchaseGW)
		{
			NLog.d(KTag, "  - ConfirmationPurchaseGW");

			txtTopupDialogPrice.setText(mItem.toDenominationString(locale));
			viewSeparator2.setVisibility(View.GONE);
			llTopupDialogWallet.setVisibility(View.GONE);
			btnTopupWallet.setVisibility(View.GONE);
		}
		else if (mTopupEnum == TopupDialogEnum.PurchaseSuccess)
		{
			NLog.d(KTag, "Open Topup Checkout Dialog - PurchaseSuccess");
			// Success mode keeps only the title, item name, description and a single close button.
			// The cancel button is relabelled, given the green background and routed to
			// mClickHandler, so the caller decides what closing does.
			txtTopupDialogTitle.setText(getString(SdkUtils.lblPurchaseSuccess));
			btnCancel.setText(getString(SdkUtils.lblClose));
			btnCancel.setBackgroundDrawable(getResources().getDrawable(mBgBtnGreenId));
			
			viewSeparator1.setVisibility(View.GONE);
			llTopupDialogPrice.setVisibility(View.GONE);
			viewSeparator2.setVisibility(View.GONE);
			llTopupDialogWallet.setVisibility(View.GONE);
			btnTopupWallet.setVisibility(View.GONE);
			btnBuyNow.setVisibility(View.GONE);
			btnCancel.setOnClickListener(mClickHandler);
		}
		
		return mView;
	}
	
	@Override
	public void onDestroy()
	{
		llTopupDialogPrice = null; 
		llTopupDialogWallet = null;
		viewSeparator1 = null; 
		viewSeparator2 = null;
		txtTopupDialogTitle = null;
		txtTopupDialogPackName = null;
		txtTopupDialogPackDesc = null;
		txtTopupDialogPrice = null;
		txtTopupDialogWalletPoint = null;
		btnTopupWallet = null;
		btnBuyNow = null;
		btnCancel = null;
		
		// The item and member are released together with the views; because the instance is
		// retained, this happens only on final destruction.
		mItem = null;
		mMember = null;
		
		super.onDestroy();
	}
	
	public void showDialog(FragmentManager aFrgMgr)
	{
		this.show(aFrgMgr, KTag);
	}
	
	/**
	 * The button getters return null before onCreateView and after onDestroy. Callers that attach
	 * their own listeners must wait until the view is built, and those listeners replace the
	 * defaults set there.
	 */
	public Button getBtnTopupWallet()
	{
		return btnTopupWallet;
	}
	
	public Button getBtnBuyNow()
	{
		return btnBuyNow;
	}
	
	public Button getBtnCancel()
	{
		return btnCancel;
	}
}
