/*
 * Base for the SDK's popups. A subclass puts a layout id into the arguments; onCreate reads it
 * along with the platform from the manifest, and onCreateView inflates the layout. The window is
 * made borderless, transparent, fullscreen and not cancelable by outside touches, and the
 * container gets a rounded background. The window size comes from the screen width and density,
 * once after the first layout and again on each configuration change. The class also keeps at most
 * one loading dialog of its own, shown and hidden on the UI thread, and tells an optional listener
 * when it is dismissed.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.component.MgRoundedDrawable;

public class BaseDialogFragment extends DialogFragment {

	public static interface MGDialogFragmentListener {
		public void onDismiss();
	}
	
	/**
	 * This key is shared with subclasses, whose newInstance methods store their layout id under
	 * it.
	 */
	public static final String mLayoutResourceKey = "id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource";
	private static final int mLlLayoutContainerId = ViewUtil.getId("llLayoutContainer");

	private final String KTag = "BaseDialogFragment";
	/**
	 * This is the base popup width in pixels before density scaling.
	 */
	private final int mContainerMinWidth = 400;
	
	protected MGDialogFragmentListener mListener;
	protected View mView;
	protected View.OnClickListener mClickHandler;
	protected LinearLayout mLlLayoutContainer;
	protected int mLayoutResource;
	protected SupportedPlatforms.Platform mPlatform;
	/**
	 * This holds the loading dialog most recently shown by this fragment; each new show replaces
	 * it.
	 */
	private LoadingDialogFragment mLoadingDialog;
	
	protected BaseDialogFragment() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		// getPlatform() returns this value, so it is null before onCreate and after onDestroy.
		mPlatform = ManifestData.getPlatform(getActivity());
		Bundle lArgs = getArguments();
		if(lArgs != null) {
			mLayoutResource = lArgs.getInt(mLayoutResourceKey);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(mLayoutResource, container);
		mLlLayoutContainer = (LinearLayout)mView.findViewById(mLlLayoutContainerId);
		// The window feature has to be requested before the dialog's content is set, which happens
		// after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(true);
		// The size is only scheduled here and is applied after the first layout pass.
		configureLayoutSize(mLlLayoutContainer);
		mLlLayoutContainer.setBackground(new MgRoundedDrawable(BitmapFactory.decodeResource(getResources(), SdkUtils.imgBgDialog), 10f));
		
		// Subclasses ignore this return value and return mView themselves.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		NLog.d(KTag, "onDestroyView() called");
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		NLog.d(KTag, "onDismiss(dialog) called");
		super.onDismiss(dialog);
		// The listener is optional, so a dismiss with no listener is just logged.
		if(mListener != null) {
			mListener.onDismiss();	
		}
	}
	
	@Override
	public void onResume() {
		NLog.d(KTag, "onResume() called");
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With no dialog, there is no window to resize.
		if(getDialog() != null) {
			//update modal size
			int lWidth = adjustWidthSize();
			// The height is derived from the computed width, so subclasses that override
			// adjustHeightSize can size relative to it.
			getDialog().getWindow().setLayout(adjustWidthSize(), adjustHeightSize(lWidth));
		}
	}
	
	/**
	 * The width starts at 400. If the screen is narrower, the screen width is used instead. The
	 * result is scaled by densityDpi/160 when that exceeds 1, and finally clamped to the screen
	 * width. For example, a 1920-pixel screen at 320 dpi gives 400×2 = 800, while a 1080-pixel
	 * screen at 480 dpi gives 1200, clamped to 1080.
	 */
	protected int adjustWidthSize() {
		int actualScreenWidth = 0;
		int lWidth = mContainerMinWidth;
		Point point = NAppUtils.GetDisplayResolution(getActivity());
		actualScreenWidth = point.x;
		
		double lDpi = getResources().getDisplayMetrics().densityDpi;
		double lDensity = lDpi/160;
		if(actualScreenWidth <= mContainerMinWidth) {
			lWidth = actualScreenWidth; 
		}
		if(lDensity > 1) {
			lWidth = (int)(lWidth*lDensity);
		}

		if(lWidth > actualScreenWidth) {
			lWidth = actualScreenWidth;
		}
		
		return lWidth;
	}
	
	/**
	 * The height is MATCH_PARENT only when the width itself is MATCH_PARENT; any pixel width gives
	 * WRAP_CONTENT.
	 */
	protected int adjustHeightSize(int aWidth) {
		return aWidth == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	public void setListener(MGDialogFragmentListener aListener) {
		this.mListener = aListener;
	}
	
	public void setClickHandler(View.OnClickListener aClickHandler) {
		NLog.d(KTag, "setClickHandler Called()");
		this.mClickHandler = aClickHandler;
	}
	
	public void setPlatformLogo(ImageView aImgView) {
		// The drawable name is built from the platform key, so an ic_<key> drawable must exist for
		// each platform.
		aImgView.setImageResource(ViewUtil.getDrawableId("ic_" + getPlatform().getKey()));
	}
	
	public void setPlatformLogoSmall(ImageView aImgView) {
		aImgView.setImageResource(ViewUtil.getDrawableId("ic_icon_" + getPlatform().getKey()));
	}
	
	public void setPlatformLogoBig(ImageView aImgView) {
		aImgView.setImageResource(ViewUtil.getDrawableId("ic_" + getPlatform().getKey() + "_login"));
	}
	public void setGameLogo(ImageView aImgView) {
		String gameLogoUri = ManifestData.getGameLogoImg(getActivity());
		int mGameLogoLocationId =
		getResources().getIdentifier(gameLogoUri,"drawable", getActivity()
		.getApplicationContext().getPackageName());
		if (mGameLogoLocationId != 0) {
			aImgView.setImageResource(mGameLogoLocationId);
     	}
     	else{
			setPlatformLogo(aImgView);
     	}
     	NLog.d(KTag, "gameLogoUri: " + gameLogoUri + "\n, mGameLogoLocationId: " +mGameLogoLocationId);
	}
	
	/*
	 * @params aInterruptIfExists: flag to determine whether if loading dialog is shown & you need to replace with new message 
	 */
	private TError showLoadingDialogPrivate(String aMessage, boolean aInterruptIfExists) {
		// If a loading dialog is already showing and interrupting is not allowed, the call returns
		// KErrInUse. In every other case an old dialog is dismissed first, so at most one stays
		// attached.
		if(mLoadingDialog != null && mLoadingDialog.getDialog() != null ) {
			if(mLoadingDialog.getDialog().isShowing() && !aInterruptIfExists) {
				return TError.KErrInUse;
			} else if(mLoadingDialog.getDialog().isShowing() && aInterruptIfExists) {
				mLoadingDialog.dismissAllowingStateLoss();
			} else {
				mLoadingDialog.dismissAllowingStateLoss();
			}
		}
		// A new instance is made every time, even when the message is the same.
		mLoadingDialog = LoadingDialogFragment.newInstance(aMessage);
		mLoadingDialog.showDialog(getFragmentManager());
		return TError.KErrNone;
	}
	/*
	 * Shows the loading dialog on the UI thread; aInterruptIfExists is passed on to showLoadingDialogPrivate
	 */
	protected void showLoadingDialog(final String aMessage, final boolean aInterruptIfExists) {
		// The UI thread is used so callers on other threads can show the dialog. The TError result
		// is discarded.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadingDialogPrivate(aMessage, aInterruptIfExists);
			}
		});
	}
	protected void showConnectingToPlatformDialog(boolean aInterruptIfExists) {
		String message =
		String.format(getString(SdkUtils.msgConnectingToRaltatec),getPlatform()
		.getName());
		showLoadingDialog(message, aInterruptIfExists);
	}
	
	
	private void hideLoadingDialogPrivate() {
		if(mLoadingDialog != null) {
			// Allowing state loss lets the removal run after the activity has saved its state.
			// mLoadingDialog still points to the removed fragment.
			getFragmentManager().beginTransaction().remove(mLoadingDialog).commitAllowingStateLoss();
		}
	}
	
	protected void hideLoadingDialog() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingDialogPrivate();
			}
		});
	}
	
	protected void configureLayoutSize(final LinearLayout aLayout) {
		if(aLayout != null) {
			// The listener removes itself after its first call, so sizing runs once per container.
			// Later resizes come from onConfigurationChanged.
			aLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{
			  @Override
			  public void onGlobalLayout()
			  { 
			    onConfigurationChanged(getResources().getConfiguration());
			    aLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			  }
			});
		}
	}

	@Override
	public void onDestroy() {
		// Shared references are released so the retained fragment does not hold views, handlers or
		// dialogs once it is destroyed.
		mLlLayoutContainer = null;
		mClickHandler = null;
		mListener = null;
		mPlatform = null;
		mLoadingDialog = null;
		mView = null;
		super.onDestroy();
	}
	
	public SupportedPlatforms.Platform getPlatform() {
		return mPlatform;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		NLog.d(KTag, "show(manager, tag) called");
		Fragment prev = manager.findFragmentByTag(tag);
		// A fragment already registered under this tag blocks a second show, which prevents
		// duplicate popups.
		if (prev == null) {
			super.show(manager, tag);
		} 
	}
	
}
