/*
 * Shows a one-button status dialog with a message. On OK or cancel it calls a registered listener,
 * or, when there is none, finishes the activity if it was created with the exit flag. newInstance
 * stores the message and flag in the arguments, onCreate reads them back into fields, and
 * onCreateView puts the message on the label and wires the button.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class StatusDialogFragment extends BaseDialogFragment
{
	/**
	 * An instance field, unlike the static tags of the other dialogs; it is used for logging and
	 * as the fragment tag.
	 */
	private final String KTag = "StatusDialogFragment";
	
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	private static final String mExitActivityWhenClickedKey = "id.co.raltatec.android.sdk.ui.dialogfragment.exit_activity_when_clicked";
	private static final int mPopupStatusId = ViewUtil.getLayoutId("popup_raltatec_status");

	private final int buttonOkId = ViewUtil.getId("btnOk");
	private final int labelStatusId = ViewUtil.getId("txtLabel");
	private String mMessage;
	private boolean mExitActivityWhenClicked;

	private StatusDialogFragmentClickListener mOnClickListener;

	/**
	 * Each call builds a new dialog, and the message and exit flag travel in the arguments so
	 * onCreate can read them back.
	 */
	public static StatusDialogFragment newInstance(String aMessage,
											boolean aExitActivityWhenClicked)
	{
		StatusDialogFragment statusDialog = new StatusDialogFragment();

		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mPopupStatusId);
		args.putString(mMessageKey, aMessage);
		args.putBoolean(mExitActivityWhenClickedKey, aExitActivityWhenClicked);
		statusDialog.setArguments(args);

		return statusDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		NLog.d(KTag, "onCreate");

		super.onCreate(savedInstanceState);

		// Retaining the instance keeps mOnClickListener across activity recreation, since the
		// listener is not stored in the arguments.
		setRetainInstance(true);
		
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			mMessage = bundle.getString(mMessageKey);
			mExitActivityWhenClicked = bundle.getBoolean(mExitActivityWhenClickedKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Get UI references
		Button btnOk = (Button) mView.findViewById(buttonOkId);
		TextView tvStatus = (TextView) mView.findViewById(labelStatusId);

		// Build UI
		tvStatus.setText(mMessage);

		btnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View aView)
			{
				// Dismisses first. When a listener is set it takes precedence over the exit flag,
				// so the listener must finish the activity itself if that is wanted.
				dismiss();
				if (mOnClickListener != null)
				{
					mOnClickListener.onOK();
				}	
				else
				{
					if (mExitActivityWhenClicked == true)
					{
						getActivity().finish();
					}	
				}
			}
		});

		return mView;
	}
	
	@Override
	public void onDestroyView()
	{
		NLog.d(KTag, "onDestroyView");
	    // Without this, the retained dialog would be dismissed when its view is destroyed on a
	    // configuration change.
	    if (getDialog() != null && getRetainInstance())
	    {
	    	getDialog().setDismissMessage(null);
	    }
	    
	    super.onDestroyView();

	}
	
	@Override
	public void onDestroy()
	{
		mOnClickListener = null;
		
		super.onDestroy();
	}
	
	/**
	 * Back or an outside cancel takes the same path as the OK button: the listener first, and
	 * otherwise the exit flag.
	 */
	@Override
	public void onCancel(DialogInterface aDialog)
	{
		super.onCancel(aDialog);
		if (mOnClickListener != null)
		{
			mOnClickListener.onOK();
		}	
		else
		{
			if (mExitActivityWhenClicked == true)
			{
				getActivity().finish();
			}	
		}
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

	public void setStatusDialogFragmentClickListener(StatusDialogFragmentClickListener aOnClickListener) {
		mOnClickListener = aOnClickListener;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Resets the window to wrap its content after a rotation, without calling the superclass.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * An abstract class rather than an interface, with a single callback that both OK and cancel
	 * use.
	 */
	public static abstract class StatusDialogFragmentClickListener
	{
		public abstract void onOK();
	}

}
