/*
 * Shows a loading dialog with a rotating image and a message through one static shared instance.
 * getInstance(message) creates the instance once as non-cancelable and replaces its arguments only
 * while it is not added. onCreate copies the message into a static field, which onCreateView puts
 * on the label. Back presses are always consumed, and after setInterruptIfExist(true) they also
 * dismiss the dialog and finish the activity.
 */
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

public class StaticLoadingDialogFragment extends BaseDialogFragment
{
	public final static String KTag = "StaticLoadingDialogFragment";

	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	
	private static final int mPopupLoadingId = ViewUtil.getLayoutId("popup_raltatec_loading");
	private static final int mLoadingImageId = ViewUtil.getId("imgRefreshGif");
	private static final int mLoadingAnimId = ViewUtil.getAnimId("loading_rotate");
	private static final int mLabelStatusId = ViewUtil.getId("txtLabel");

	/**
	 * The single shared instance; getInstance() without a message returns null until the other
	 * overload has run.
	 */
	private static StaticLoadingDialogFragment mInstance = null;
	/**
	 * Static, so the text is shared across instances; whichever onCreate runs last sets it.
	 */
	private static String mMessage;
	
	private ImageView loadingImg;
	private TextView tvStatus;
	
	private boolean mInterruptIfExist;
	
	public static StaticLoadingDialogFragment getInstance()
	{
		return mInstance;
	}
	
	/**
	 * Reuses the instance and sets new arguments only while it is not added. For example, a call
	 * with "B" while "A" is showing leaves "A" in the arguments and returns the same instance.
	 */
	public static StaticLoadingDialogFragment getInstance(String aMessage)
	{
		if (mInstance == null)
		{
			mInstance = new StaticLoadingDialogFragment();
			mInstance.setCancelable(false);
		}

		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mPopupLoadingId);
		args.putString(mMessageKey, aMessage);
		if (!mInstance.isAdded())
		{
			mInstance.setArguments(args);
		}

		return mInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The retained instance survives activity recreation, keeping the interrupt flag and the
		// static-instance reference pointing at the same object.
		setRetainInstance(true);
		
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			mMessage = bundle.getString(mMessageKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		loadingImg = (ImageView) mView.findViewById(mLoadingImageId);
		tvStatus = (TextView) mView.findViewById(mLabelStatusId);
		tvStatus.setText(mMessage);
		
		Animation rotation = AnimationUtils.loadAnimation(getActivity(), mLoadingAnimId);
		// The rotation repeats without end while the view is shown.
		rotation.setRepeatCount(Animation.INFINITE);
		loadingImg.startAnimation(rotation);
		getDialog().setOnKeyListener(genericDialogKeyListener);
		
		return mView;
	}
	
	private DialogInterface.OnKeyListener genericDialogKeyListener = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent)
		{
			// Every back key event is consumed, so back never cancels this dialog. Only a key-down
			// with the interrupt flag set closes it and finishes the activity.
			boolean eventConsumed = false;
			
			if (aKeyCode == KeyEvent.KEYCODE_BACK)
			{
				if (aEvent.getAction() == KeyEvent.ACTION_DOWN)
				{
					NLog.d(KTag, "Back button pressed.");
					if (mInterruptIfExist == true)
					{
						dismissAllowingStateLoss();
						getActivity().finish();	
					}
				}
				eventConsumed = true;
			}

			return eventConsumed;
		}
	};

	@Override
	public void onDestroyView()
	{
	    // Clearing the dismiss message of a retained dialog keeps it from being dismissed when its
	    // view is torn down during a configuration change.
	    if (getDialog() != null && getRetainInstance())
	    {
	    	getDialog().setDismissMessage(null);
	    }
	    super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
        loadingImg = null;
        tvStatus = null;
        
		super.onDestroy();
	}

    @Override
    public void onResume()
    {
        super.onResume();
    }

	public void showDialog(FragmentManager aFrgMgr)
	{
		show(aFrgMgr, KTag);
	}
	
	/**
	 * Turns on closing the dialog and finishing the activity on back; the flag is stored on the
	 * instance, not in the arguments.
	 */
	public void setInterruptIfExist(boolean aInterruptIfExist)
	{
		mInterruptIfExist = aInterruptIfExist;
	}
	
	public boolean interruptIfExist()
	{
		return mInterruptIfExist;
	}

	/**
	 * Resets the window to wrap its content after a rotation; the superclass implementation is not
	 * called.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
}
