/*
 * A base activity for SDK screens. onCreate removes the title bar and calls configure, which gets
 * the shared-preferences manager, reads the modal-mode extra from the launching intent and
 * resolves the platform from the manifest. Subclasses read the username, full name and token
 * lazily from preferences. They show or hide one tracked loading dialog through the UI thread and
 * open web content in a dialog fragment using GET or POST presets. Start, pause, stop, new-intent
 * and save/restore state callbacks go to the SDK's event handler after the superclass runs.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment.MGDialogFragmentListener;
import id.co.raltatec.android.sdk.ui.dialogfragment.LoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;

public class BaseFragmentActivity extends FragmentActivity {
	private final static String KTag = "BaseFragmentActivity";
	private String mUsername;
	
	private String mFullname;
	private String mMgToken;
	private SupportedPlatforms.Platform mPlatform;
	
	protected SharedPreferencesManager mPrefsManager;
	
	protected final int mBlankActvityLayoutId = ViewUtil.getLayoutId( "activity_blank" );
	
	private LoadingDialogFragment mLoadingDialog;

	/**
	 * Boxed and null until configure runs; onBackPressed and the configure log both unbox it, so
	 * configure must have run first.
	 */
	private Boolean mModalMode;
	
	/**
	 * The value is cached after the first non-empty load, while a null or empty result is read
	 * from preferences again on every call. mPrefsManager is only set in configure, so this and
	 * the two getters below need configure to have run.
	 */
	protected String getUsername() {
		if( mUsername == null || mUsername.length() == 0 ) {
			mUsername = mPrefsManager.loadLastUsername();
		}
		return mUsername;
	}
	
	protected String getFullname() {
		if( mFullname == null || mFullname.length() == 0 ) {
			mFullname = mPrefsManager.loadLastFullname();
		}
		return mFullname;
	}
	
	protected String getMgToken() {
		if( mMgToken == null || mMgToken.length() == 0 ) {
			mMgToken = mPrefsManager.loadMgToken();
		}
		return mMgToken;
	}
	
	/**
	 * The preferences manager comes first so the lazy getters work. Modal mode defaults to false
	 * and changes only when the intent carries the modal-mode key. The log line calls getName on
	 * the platform, so ManifestData must return a non-null platform here.
	 */
	protected void configure() {

		mPrefsManager = SharedPreferencesManager.getInstance( this );
		
		mModalMode = false;
		mPlatform = null;
		Intent intent = getIntent();
		if( intent != null ) {
			Bundle extras = intent.getExtras();
			if( extras != null ) {
				if(extras.containsKey( "id.co.raltatec.android.sdk.modalMode" )) {
					mModalMode = extras.getBoolean( "id.co.raltatec.android.sdk.modalMode" );	
				}
			}
		}
		
		mPlatform = ManifestData.getPlatform( this );
		
		NLog.d( KTag, String.format( "Configured base activity: modal mode: %s  platform: %s"
				, mModalMode.toString(), mPlatform.getName() ));
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// A window feature must be requested before any content view is set, so this comes before
		// configure and before any setContentView in a subclass.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.configure();
	}
	
	/**
	 * If a dialog is visible and interruption is not requested, this returns KErrInUse and changes
	 * nothing. Otherwise any existing dialog, visible or not, is dismissed and a new one with the
	 * message becomes the tracked dialog. showLoadingDialog discards this result.
	 */
	private TError showLoadingDialogPrivate( String aMessage, boolean aInterruptIfExists ) {
		if( mLoadingDialog != null && mLoadingDialog.getDialog() != null ) {
			if( mLoadingDialog.getDialog().isShowing() && aInterruptIfExists == false ) {
				return TError.KErrInUse;
			} else if( mLoadingDialog.getDialog().isShowing() && aInterruptIfExists == true ) {
				mLoadingDialog.dismissAllowingStateLoss();
			} else {
				mLoadingDialog.dismissAllowingStateLoss();
			} 
		}
		
		mLoadingDialog = LoadingDialogFragment.newInstance(aMessage);
		mLoadingDialog.showDialog( getFragmentManager() );
		// The interrupt flag is stored on the new dialog after it has been shown.
		mLoadingDialog.setInterruptIfExist( aInterruptIfExists );
		return TError.KErrNone;
	}
	
	/**
	 * The work is posted to the UI thread so callers on worker threads can use it, since fragment
	 * transactions must run on the main thread.
	 */
	protected void showLoadingDialog( final String aMessage
			, final boolean aInterruptIfExists ) {
		
		runOnUiThread( new Runnable(){

			@Override
			public void run() {
				showLoadingDialogPrivate( aMessage, aInterruptIfExists );	
			}});
	}
	
	/**
	 * The string resource takes the platform name as its format argument, so getPlatform must
	 * return non-null, which means configure has run.
	 */
	protected void showConnectingToPlatformDialog( boolean aInterruptIfExists ) {
		String message = String.format( getString( SdkUtils.msgConnectingToRaltatec ), 
				getPlatform().getName() );
		
		showLoadingDialog( message, aInterruptIfExists );
	}
	
	/**
	 * Removes the tracked fragment with a commit that tolerates state loss and swallows any
	 * exception from the transaction. The field still points to the removed fragment, so the next
	 * show dismisses it again before creating a new one.
	 */
	private void hideLoadingDialogPrivate() {
		if( mLoadingDialog != null ) {

			try {
				getFragmentManager()
					.beginTransaction()
					.remove( mLoadingDialog )
					.commitAllowingStateLoss();
			} 
			catch( Exception e ) {
				// NOP
			}
		}
	}
	
	protected void hideLoadingDialog() {	
		runOnUiThread( new Runnable(){
			@Override
			public void run() {
				hideLoadingDialogPrivate();
			}});
	}
	
	/**
	 * The content opens in a WebViewDialogFragment, not a new activity. The listener is attached
	 * before showing so the fragment's callbacks reach the caller.
	 */
	protected void launchWebviewActivity( String aUrl, int aHttpMethod, byte[] aPostData
			, boolean aEnableCache, int aRequestCode, MGDialogFragmentListener aListener ) {
		WebViewDialogFragment webViewDialog = WebViewDialogFragment.newInstance(aRequestCode
				, aHttpMethod, aUrl, aEnableCache, aPostData);
		webViewDialog.setListener( aListener );
		webViewDialog.showDialog( getFragmentManager() );
	}

	/**
	 * GET preset with no body, caching enabled and the default request code from Constants.
	 */
	protected void launchWebviewActivity( String url, MGDialogFragmentListener aListener ) {
		launchWebviewActivity( url, Constants.KHttpMethodGet, null, true, Constants.KMgWebViewRequestCode
				, aListener );
	}
	
	/**
	 * GET preset with no body and caching enabled, using the caller's request code.
	 */
	protected void launchWebviewActivity( String url, int aRequestCode, MGDialogFragmentListener aListener ) {
		launchWebviewActivity( url, Constants.KHttpMethodGet, null, true, aRequestCode
				, aListener );
	}

	/**
	 * POST preset that sends postData with caching disabled; unlike the other overloads it is
	 * public.
	 */
	public void launchWebviewActivity(String url, byte[] postData, int aRequestCode, MGDialogFragmentListener aListener ) {
		launchWebviewActivity(url, Constants.KHttpMethodPost, postData, false, aRequestCode
				, aListener ); 
	}

	protected SupportedPlatforms.Platform getPlatform() {
		return mPlatform;
	}

	@Override
	public void onBackPressed() {
		// In modal mode the back key is consumed, so it cannot dismiss this activity.
		if( mModalMode == false ) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns true only when the dialog is non-null and its tag equals aTag; TextUtils.equals also
	 * treats two null tags as equal.
	 */
	protected boolean isDialogAlreadyOpened( DialogFragment aOpenedDialog, String aTag ) {
		if( aOpenedDialog != null && TextUtils.equals( aOpenedDialog.getTag(), aTag ) ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Each forwarded callback runs the superclass first, then passes this activity to the event
	 * handler from RaltatecAndroidSdk.getInstance(this).
	 */
	@Override
	protected void onStart() {
		super.onStart();
		RaltatecAndroidSdk.getInstance( this ).events().onStart( this );
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RaltatecAndroidSdk.getInstance( this ).events().onRestoreInstanceState( this, savedInstanceState );
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		RaltatecAndroidSdk.getInstance( this ).events().onNewIntent( this, intent );
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		RaltatecAndroidSdk.getInstance( this ).events().onSaveInstanceState( this, outState );
	}

	@Override
	protected void onPause() {
		super.onPause();
		RaltatecAndroidSdk.getInstance( this ).events().onPause( this );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		RaltatecAndroidSdk.getInstance( this ).events().onStop( this );
	}
	


}
