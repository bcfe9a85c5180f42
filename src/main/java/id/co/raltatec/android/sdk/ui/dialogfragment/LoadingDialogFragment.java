package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Non-cancelable loading dialog showing a message over a rotating image. Back never closes it;
 * when interrupt is set, back dismisses it and finishes the host activity.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
	// <---------- Define any private static final here ---------->
	
	/*
	 * Put the public static final first, and private variables later.
	 */
	public static final String KTag = "LoadingDialogFragment";
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	
	/*
	 * Id Constants.
	 */
	private static final int mPopupLoadingId = 
			ViewUtil.getLayoutId("popup_raltatec_loading");
	private static final int mLoadingImageId = ViewUtil.getId("imgRefreshGif");
	private static final int mLoadingAnimId = ViewUtil.getAnimId("loading_rotate");
	private static final int mLabelStatusId = ViewUtil.getId("txtLabel");
	
	// <---------- Define any private non-static variables here ---------->	
	private ImageView loadingImg;
	private TextView tvStatus;
	private String mMessage;
	private boolean mInterruptIfExist;
	
	// <---------- Define any public static methods here ---------->
	public static LoadingDialogFragment newInstance(String aMessage) {
		LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
		// Setup parameters
		loadingDialog.setCancelable(false);
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mPopupLoadingId);
		args.putString(mMessageKey, aMessage);
		loadingDialog.setArguments(args);
		return loadingDialog;
	}
		
	// <---------- Implementation of Fragment methods ---------->
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so mInterruptIfExist, which lives only in a field
		// and not in the arguments, keeps its value.
		setRetainInstance(true);
		
		//just in case
		Bundle bundle = this.getArguments();		
		if (bundle!=null){
			mMessage = bundle.getString(mMessageKey);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Set UI based on fields on XML
		loadingImg = (ImageView)mView.findViewById(mLoadingImageId);
		tvStatus = (TextView)mView.findViewById(mLabelStatusId);
		tvStatus.setText(mMessage);
	    Animation rotation = AnimationUtils.loadAnimation(getActivity(), mLoadingAnimId);
	    // Repeats forever, so the image keeps turning for as long as the dialog is shown.
	    rotation.setRepeatCount(Animation.INFINITE);
	    loadingImg.startAnimation(rotation);
	    
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Back is consumed on both down and up, so it can never close the dialog. Only
				// ACTION_DOWN acts, so one press finishes the activity once.
				if (keyCode == KeyEvent.KEYCODE_BACK) {  
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						NLog.d(KTag, "Back button pressed."); 
						if(mInterruptIfExist){
							// Allowing state loss keeps the dismiss from throwing if the activity
							// state has already been saved. The activity finishes right after.
							dismissAllowingStateLoss();
							getActivity().finish();
						}
					}
					handled = true;
				}
				return handled;
			}
		});
		
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		// Keep a retained dialog from being dismissed when its view is destroyed
		if( getDialog() != null && getRetainInstance())
		    getDialog().setDismissMessage(null);
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		loadingImg = null;
		tvStatus = null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	// <---------- Define your public methods here (including observers/callback) ---------->
	
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
	
	/**
	 * Set whether this class finish activity if dialog exist or not
	 * @param aBool
	 */
	public void setInterruptIfExist(boolean aBool){
		mInterruptIfExist = aBool;
	}
	
	/**
	 * Get whether this class finish activity if dialog exist or not
	 */
	public boolean interruptIfExist(){
		return mInterruptIfExist;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Shrinks the window back to its content after each configuration change.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
