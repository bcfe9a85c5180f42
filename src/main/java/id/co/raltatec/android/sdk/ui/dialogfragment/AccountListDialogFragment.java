/*
 * Shows a popup with a grid of accounts, a back button and a "create new account" button. The
 * create button is visible only when the fragment was made in play-now mode. The caller must set
 * the adapter with setGvAccountListAdapter and the create handler with setClickHandler before the
 * view is created, because onCreateView binds whatever each field holds at that moment. The back
 * button hands control to the listener instead of closing the dialog itself. The popup height is
 * derived from its width and the screen height.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;

public class AccountListDialogFragment extends BaseDialogFragment {
	public static final String KTag = "AccountListDialogFragment";

	/**
	 * This is the bundle key for the play-now flag. newInstance writes it and onCreate reads it.
	 */
	private static final String mPlayNowKey = "id.co.raltatec.android.sdk.ui.dialogfragment.play_now";
	private static final int mAccountListLayoutId = ViewUtil.getLayoutId("popup_account_list");
	private static final int mGvAccountListId = ViewUtil.getId("gvAccountList");
	private static final int mBtnBackId = ViewUtil.getId("btnBack");
	private static final int mBtnCreateNewAccountId = ViewUtil.getId("btnCreateNewAccount");
	
	private GridView mGvAccountList;
	private Button mBtnBack;
	private FrameLayout mBtnCreateNewAccount;
	private AccountListAdapter mAdapter;
	private AdapterView.OnItemClickListener mItemClickHandler;
	private boolean mPlayNow;
	
	public static AccountListDialogFragment newInstance(boolean aPlayNow) {
		AccountListDialogFragment lFrag = new AccountListDialogFragment();
		Bundle args = new Bundle();
		// The layout id is consumed by the base onCreate, and the flag by this class's onCreate.
		args.putInt(BaseDialogFragment.mLayoutResourceKey, mAccountListLayoutId);
		args.putBoolean(mPlayNowKey, aPlayNow);
		lFrag.setArguments(args);
		return lFrag;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments, or no flag in them, mPlayNow stays false, so the create button is
		// hidden.
		if(args != null) {
			mPlayNow = args.getBoolean(mPlayNowKey);
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.mGvAccountList = (GridView)mView.findViewById(mGvAccountListId);
		this.mBtnBack = (Button)mView.findViewById(mBtnBackId);
		this.mBtnCreateNewAccount = (FrameLayout)mView.findViewById(mBtnCreateNewAccountId);
		
		// The adapter is bound only here. A later setGvAccountListAdapter call does not reach the
		// grid until the view is created again.
		mGvAccountList.setAdapter(mAdapter);
		mGvAccountList.setOnItemClickListener(mItemClickHandler);
		// mClickHandler comes from the base setClickHandler. The view passed to it is the create
		// button, which the caller can compare with getBtnCreateNewAccount().
		mBtnCreateNewAccount.setOnClickListener(mClickHandler);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				// This does not dismiss the dialog; what happens next is left to the listener's
				// onDismiss.
				mListener.onDismiss();
			}
		});
		if(!mPlayNow) {
			// GONE also drops the button from the layout, so it takes no space.
			mBtnCreateNewAccount.setVisibility(View.GONE);
		}
		return mView;
	}

	public void onDestroy() {
		// References to views, adapter and handler are released before the base onDestroy clears
		// the shared fields.
		mGvAccountList = null;
		mBtnBack = null;
		mBtnCreateNewAccount = null;
		mAdapter = null;
		mItemClickHandler = null;
		super.onDestroy();
	}
	public void setGvAccountListAdapter(AccountListAdapter aAdapter) {
		this.mAdapter = aAdapter;
	}
	public void showDialog(FragmentManager aFrgMgr) {
		this.show(aFrgMgr, KTag);
	}

	/**
	 * This returns null before onCreateView has run and after onDestroy.
	 */
	public FrameLayout getBtnCreateNewAccount() {
		return mBtnCreateNewAccount;
	}
	
	/**
	 * If the screen is shorter than the width, the height becomes WRAP_CONTENT; otherwise it
	 * equals the width. For example, width 900 on a 720-pixel-tall screen gives WRAP_CONTENT,
	 * while width 600 on a 1280-pixel-tall screen gives 600.
	 */
	protected int adjustHeightSize(int aWidth) { 
		int actualScreenHeight = 0;
		Point point = NAppUtils.GetDisplayResolution(getActivity());
		actualScreenHeight = point.y;
		return actualScreenHeight < aWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : aWidth;
	}
}
