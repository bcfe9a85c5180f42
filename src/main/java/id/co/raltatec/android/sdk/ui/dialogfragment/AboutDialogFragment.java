package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class AboutDialogFragment extends BaseDialogFragment {
	public static final String KTag = "AboutDialogFragment";
	/**
	 * This id is static so the static newInstance can put it into the arguments before any
	 * instance exists.
	 */
	private static final int mAboutDialogId = ViewUtil.getLayoutId("popup_raltatec_about");
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
	private final int mTxtSdkVersionId = ViewUtil.getId("txtSdkVersion");
	private final int mTxtGameVersionId = ViewUtil.getId("txtGameVersion");
	private final int mTxtCopyrightId = ViewUtil.getId("txtCopyright");
	private ImageView mImgPlatform;
	private TextView mTxtSdkVersion, mTxtGameVersion, mTxtCopyright;

	public AboutDialogFragment() {
	}
	
	/**
	 * Only the layout id goes into the bundle. The base onCreate reads it back into
	 * mLayoutResource.
	 */
	public static AboutDialogFragment newInstance(String aMessage) {
		AboutDialogFragment aboutDialog = new AboutDialogFragment();
		Bundle args = new Bundle();
		args.putInt(BaseDialogFragment.mLayoutResourceKey, mAboutDialogId);
		aboutDialog.setArguments(args);
		return aboutDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		// Retaining is set again here after the base call. onDestroyView checks this flag before
		// it clears the dismiss message.
		setRetainInstance(true);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This call must come first, because it inflates mView, which the lookups below read.
		super.onCreateView(inflater, container, savedInstanceState);
		this.mImgPlatform = (ImageView)mView.findViewById(mImgPlatformId);
		this.mTxtSdkVersion = (TextView)mView.findViewById(mTxtSdkVersionId);
		this.mTxtGameVersion = (TextView)mView.findViewById(mTxtGameVersionId);
		this.mTxtCopyright = (TextView)mView.findViewById(mTxtCopyrightId);
		
		setPlatformLogo(mImgPlatform);
		// The localized format strings from SdkUtils each get a version name as their single
		// argument.
		mTxtSdkVersion.setText(String.format(getString(SdkUtils.msgSdkVersionId), RaltatecAndroidSdk.getInstance(getActivity()).getVersionName()));
		mTxtGameVersion.setText(String.format(getString(SdkUtils.msgGameVersionId), NAppUtils.GetVersionName(getActivity())));
		// The platform comes from the manifest and is loaded in the base onCreate, so it is set by
		// the time the view is built.
		mTxtCopyright.setText(getPlatform().getCopyright());
		
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		NLog.d(KTag, "onDestroyView");
		
		// For a retained fragment, clearing the dismiss message stops the dialog from being
		// dismissed while its view is torn down during a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The base show() does nothing when a fragment with this tag is already in the manager, so
	 * calling this twice opens only one popup.
	 */
	public void showDialog(FragmentManager aFrgMgr) {
		this.show(aFrgMgr, KTag);
	}
}
