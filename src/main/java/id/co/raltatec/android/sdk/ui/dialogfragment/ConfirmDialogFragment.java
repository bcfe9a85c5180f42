/*
 * Shows a message with OK and Cancel buttons and reports the user's choice through a
 * ConfirmDialogFragmentClickListener. The message travels in the fragment arguments and is read in
 * onCreate. The listener is held in a field on an instance retained across configuration changes.
 * Both buttons dismiss the dialog before calling the listener. Cancelling the dialog by other
 * means also reaches the listener's onCancel.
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

/**
 * A dialog fragment containing OK and cancel buttons
 */
public class ConfirmDialogFragment extends BaseDialogFragment {
	private final String KTag = "ConfirmDialogFragment";
	
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	private static final int yesNoDialogId = ViewUtil.getLayoutId("popup_raltatec_yes_no");
	
	/*
	 * UI elements
	 */
	private final int buttonOkId = ViewUtil.getId("btnOk");
	private final int buttonCancelId = ViewUtil.getId("btnCancel");
	private final int labelStatusId = ViewUtil.getId("txtLabel");
	
	private String mMessage;
	private ConfirmDialogFragmentClickListener mOnClickListener;
	
	
	public ConfirmDialogFragment() {
		//Do nothing
	}
	
	
	/**
	 * Creates a new instance
	 * @param aMessage	Confirmation message to show to the user
	 * @return	{@link ConfirmDialogFragment} instance
	 */
	public static ConfirmDialogFragment newInstance(String aMessage) {
		ConfirmDialogFragment frag = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", yesNoDialogId);
		args.putString(mMessageKey, aMessage);
		frag.setArguments(args);
		return frag;
	}	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		// A retained instance keeps mOnClickListener, which is not stored in the arguments, across
		// configuration changes.
		setRetainInstance(true);
		
		//Get parameters, if applicable
		Bundle bundle = getArguments();
		if (bundle != null) {
			mMessage = bundle.getString(mMessageKey);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		//Set up UI element
		Button btnOk = (Button) mView.findViewById(buttonOkId);
		Button btnCancel = (Button) mView.findViewById(buttonCancelId);
		TextView tvStatus = (TextView) mView.findViewById(labelStatusId);
		//Set up UI element values/listeners
		tvStatus.setText(mMessage);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// Dismissing before the callback means the listener runs with the dialog already
				// on its way out. The listener is optional, so each button checks it for null.
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onOK();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onCancel();
				}
			}
		});
		
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		NLog.d(KTag, "onDestroyView");
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		mOnClickListener = null;
		super.onDestroy();
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel that does not come from the Cancel button is reported the same way, so callers
		// handle one onCancel for both paths.
		super.onCancel(dialog);
		if (mOnClickListener != null) {
			mOnClickListener.onCancel();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Show this dialog
	 * @param aFrgMgr	{@link FragmentManager}
	 */
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
	
	/**
	 * Set up click listener for the confirm buttons
	 * @param aOnClickListener	{@link ConfirmDialogFragmentClickListener} instance
	 */
	public void setConfirmDialogFragmentClickListener(ConfirmDialogFragmentClickListener aOnClickListener) {
		mOnClickListener = aOnClickListener;
	}
	
	/**
	 * After a configuration change the window is reset to wrap its content in both directions.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	
	/**
	 * Click listener to receive button click calls
	 */
	public static abstract class ConfirmDialogFragmentClickListener {
		/**
		 * The listener receives onOK from the OK button, and onCancel from either the Cancel
		 * button or a dialog cancel.
		 */
		public abstract void onOK();
		public abstract void onCancel();
	}
}
