/*
 * Asks the user to verify with Facebook or with email and password, optionally showing a message
 * above the two choices. Either choice dismisses the dialog and then calls the matching callback
 * of the listener set through setVerifyDialogFragmentClickListener, if one is set. Cancelling the
 * dialog finishes the host activity. The instance is retained, so the dialog survives
 * configuration changes.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class VerifyDialogFragment extends BaseDialogFragment
{
	private final String KTag = "VerifyDialogFragment";
	private static final int verifyDialogLayoutId = ViewUtil.getLayoutId("popup_verify");
	private final int btnVerifyFacebookId = ViewUtil.getId("btnVerifyFacebook");
	private final int btnVerifyEmailAndPasswordId = ViewUtil.getId("btnVerifyEmailAndPassword");
	private final int txtMessageId = ViewUtil.getId("txtMessage");
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.verifydialogfragment.message";
	private String mMessage;

	public static VerifyDialogFragment newInstance(String aMessage)
	{
		VerifyDialogFragment VerifyDialog = new VerifyDialogFragment();

		Bundle arg = new Bundle();
		arg.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", verifyDialogLayoutId);
		arg.putString(mMessageKey, aMessage);
		VerifyDialog.setArguments(arg);

		return VerifyDialog;
	}

	/**
	 * Optional; with no listener set, a click only dismisses the dialog.
	 */
	private VerifyDialogFragmentClickListener mOnClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		Bundle args = getArguments();
		if (args != null)
		{
			mMessage = args.getString(mMessageKey);
		} 

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout btnVerifyFacebook = (RelativeLayout) mView.findViewById(btnVerifyFacebookId);
		RelativeLayout btnVerifyEmailAndPassword = (RelativeLayout) mView.findViewById(btnVerifyEmailAndPasswordId);

		TextView tvStatus = (TextView) mView.findViewById(txtMessageId);
		// A null or empty message hides the text view entirely instead of leaving a blank line.
		if (mMessage != null && !mMessage.isEmpty())
		{
			tvStatus.setText(mMessage);
		} else
		{
			tvStatus.setVisibility(View.GONE);
		}

		btnVerifyFacebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				// Dismissal comes before the callback, so the callback runs with this dialog
				// already closing.
				dismiss();
				if (mOnClickListener != null)
				{
					mOnClickListener.onVerifyFacebook();
				}
			}
		});

		btnVerifyEmailAndPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				dismiss();
				if (mOnClickListener != null)
				{
					mOnClickListener.onVerifyEmailAndPassword();
				}
			}
		});
		return mView;
	}

	@Override
	public void onDestroyView()
	{
		NLog.d(KTag, "onDestroyView");
		// On a retained instance the dialog's dismiss message is cleared before view teardown, so
		// tearing down the view during a configuration change does not dismiss the fragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		mOnClickListener = null;

		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Cancelling by back press or an outside touch closes the whole host activity, not just
		// the dialog; the two buttons use dismiss, which does not pass through here.
		getActivity().finish();

	}

	public void showDialog(FragmentManager aFrgMgr)
	{
		this.show(aFrgMgr, KTag);
	}

	public void setVerifyDialogFragmentClickListener(VerifyDialogFragmentClickListener aOnClickListener)
	{
		mOnClickListener = aOnClickListener;
	}

	/**
	 * An abstract class rather than an interface, so callers subclass it and implement both
	 * callbacks.
	 */
	public static abstract class VerifyDialogFragmentClickListener
	{
		public abstract void onVerifyFacebook();

		public abstract void onVerifyEmailAndPassword();
	}
}
