/*
 * Shows a login form whose layout id travels in the arguments. The form is pre-filled either from
 * an SAccount passed to newInstance or from the last username stored by SharedPreferencesManager.
 * The login, register, account-list and forgot-password views all send clicks to one
 * mClickHandler, and the getters expose those views and the typed text so that handler and other
 * callers can act on them. onStart tells the SDK the login UI is ready. With exitOnBack set, the
 * back key opens a close-application confirmation instead of cancelling, and onCancel skips the
 * default handling.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SAccount;

public class RaltatecLoginDialogFragment extends BaseDialogFragment {
	// <---------- Define any private static final here ---------->
	
	// public first, private last
	public static final String KTag = "RaltatecLoginDialogFragment";
	private static final String mAccountKey = "id.co.raltatec.android.sdk.ui.dialogfragment.account";
	private static final String mExitOnBackKey = "id.co.raltatec.android.sdk.ui.dialogfragment.exitOnBack";

	/*
	 * Id Constants.
	 */
	private static final int mActivityLoginLayoutId = 
			ViewUtil.getLayoutId("popup_login");
	
	// <---------- Define any private non-static variables here ---------->
	

	private final int mButtonLoginId 
		= ViewUtil.getId("btnLogin");
	private final int mBtnLoginRegistrationId 
		= ViewUtil.getId("btnLoginRegister");
	private final int mEditUsernameId 
		= ViewUtil.getId("edtUsername");
	private final int mEditPasswordId 
		= ViewUtil.getId("edtPassword");
	private final int mFlAccountListId 
		= ViewUtil.getId("btnAccountList");
	private final int mTxtForgotPasswordId 
		= ViewUtil.getId("txtForgotPassword");
	private final int mImgPlatformId
		= ViewUtil.getId("imgPlatform");
	
	private Button mBtnLogin;
	private Button mBtnLoginRegistration;
	private EditText edtUsername;
	private EditText edtPassword;
	private FrameLayout mBtnAccountList;
	private TextView mTxtForgotPassword;
	private ImageView mImgPlatform;
	/**
	 * True while the password field holds the placeholder from an account; it is cleared the first
	 * time that field gains focus.
	 */
	private boolean mFromAccountList = false;	
	private boolean mExitOnBack = false;
	/**
	 * Account read from the arguments. When present, its username and a placeholder password fill
	 * the form.
	 */
	private SAccount mAccount;
	
	// <---------- Define any public static methods here ---------->
	public static RaltatecLoginDialogFragment newInstance(SAccount aAccount, boolean exitOnBack){
		RaltatecLoginDialogFragment dialog = new RaltatecLoginDialogFragment();
		//Set parameters
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mActivityLoginLayoutId);
		args.putBoolean(mExitOnBackKey, exitOnBack);
		args.putParcelable(mAccountKey, aAccount);
		dialog.setArguments(args);
		return dialog;
	}
		
	// <---------- Implementation of Fragment methods ---------->

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if( bundle!=null ){
			mAccount = bundle.getParcelable(mAccountKey);
			
			mExitOnBack = bundle.getBoolean(mExitOnBackKey);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
				
		//find first
		mBtnLogin = (Button) mView.findViewById(mButtonLoginId);
		mBtnLoginRegistration = (Button) mView.findViewById(mBtnLoginRegistrationId);
		edtUsername = (EditText) mView.findViewById(mEditUsernameId);
		edtPassword = (EditText) mView.findViewById(mEditPasswordId);
		mBtnAccountList = (FrameLayout) mView.findViewById(mFlAccountListId);
		mTxtForgotPassword = (TextView) mView.findViewById(mTxtForgotPasswordId);
		mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
		
		//modify later
		setGameLogo(mImgPlatform);

		// With an account, the real password is never put in the field. Callers use
		// getFromAccountList to tell the placeholder from typed text.
		if (mAccount != null) {
			edtUsername.setText(mAccount.getUsername());
			// Hide real password. Fake password to avoid empty input when
			// user click "Login" button
			edtPassword.setText("******");
			mFromAccountList = true;
		} else {
			// Without an account, the username is pre-filled from storage. A null value leaves the
			// field as the layout set it.
			String lastUsername = SharedPreferencesManager.getInstance(getActivity()).loadLastUsername();
			if(lastUsername!=null){
				edtUsername.setText(lastUsername);
			}
		}

		// Register click listener
		mBtnLogin.setOnClickListener(mClickHandler);
		// mClickHandler is not declared in this class. The login button and the three views below
		// all send their clicks to it.
		mBtnLoginRegistration.setOnClickListener(mClickHandler);
		mBtnAccountList.setOnClickListener(mClickHandler);
		mTxtForgotPassword.setOnClickListener(mClickHandler);

		// The first focus after an account prefill empties the field and clears the flag, so the
		// user types a fresh password and getFromAccountList turns false. Later focus changes
		// leave the text alone.
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && mFromAccountList) {
					edtPassword.setText("");
					mFromAccountList = false;
				}
			}
		});	

		
		// The back key is taken over only with exitOnBack; otherwise the dialog keeps its default
		// back handling.
		if(mExitOnBack){
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Both the down and the up event of the back key return true, so the dialog
					// never acts on back and never cancels. The confirmation is built only on
					// ACTION_DOWN, which gives one confirmation per press.
					if (keyCode == KeyEvent.KEYCODE_BACK) {  
						if(event.getAction()==KeyEvent.ACTION_DOWN){
							NLog.d(KTag,"on full screen welcome dialog fragment");
							ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(getString(SdkUtils.msgCloseApplication));
							confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
								
								@Override
								public void onOK() {
									// OK hands off to mListener, which this class does not
									// declare, and does nothing when none is set. Cancel leaves
									// the login dialog open.
									if(mListener!=null){
										mListener.onDismiss();
									}
								}
								
								@Override
								public void onCancel() {
								}
							});
							confirmDialog.showDialog(getFragmentManager());
						}
						handled = true;
					}
					return handled;
				}
			});
		}
		
		return mView;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// With exitOnBack, the default cancel handling is skipped and the dialog stays on screen.
		if(!mExitOnBack){
			super.onCancel(dialog);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		NLog.d(KTag, "onStart() Called");
		// inform Activity that this activity is ready.
		RaltatecAndroidSdk.getInstance(getActivity()).notifyUIReady(Constants.UIType.LoginUI);
	}
	
	@Override
	public void onDestroy() {
		// Drops the view references, so the getters return null after destruction. getUsername and
		// getPassword read these views, so they work only between onCreateView and onDestroy.
		mBtnLogin = null;
		mBtnLoginRegistration = null;
		edtUsername = null;
		edtPassword = null;
		mBtnAccountList = null;
		mTxtForgotPassword = null;
		mImgPlatform = null;
		super.onDestroy();
	}
	
	// <---------- Define your public methods here (including observers/callback) ---------->
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	public String getUsername(){
		return edtUsername.getText().toString();
	}
	
	/**
	 * Returns the field's current text. While getFromAccountList is true, this is the placeholder
	 * and not a real password.
	 */
	public String getPassword(){
		return edtPassword.getText().toString();
	}
	
	public Button getBtnLogin(){
		return mBtnLogin;
	}
	
	public Button getBtnLoginRegistration(){
		return mBtnLoginRegistration;
	}
	
	public FrameLayout getBtnAccountList(){
		return mBtnAccountList;
	}
	
	public boolean getFromAccountList(){
		return mFromAccountList;
	}
	
	public TextView getTxtForgotPassword(){
		return mTxtForgotPassword;
	}
}
