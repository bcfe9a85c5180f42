/*
 * Presents the login choice screen, either as a popup or as a full-screen page, with one button
 * for each login method enabled in a bitmask of flags. newInstance picks the layout and stores the
 * flags and mode, and onCreate restores them. onCreateView binds the views and hides disabled
 * buttons; in full-screen mode it also loads background images, may lock orientation and turns the
 * back key into a close-application confirmation. onConfigurationChanged reflows the full-screen
 * layout for portrait or landscape, and onStart removes the dim and tells the SDK the login UI is
 * ready.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class WelcomeDialogFragment extends BaseDialogFragment {

    public static final String KTag = "WelcomeDialogFragment";

    private static final String mFlagsKey = "id.co.raltatec.android.sdk.ui.dialogfragment.flag";
    private static final String mFullScreenKey = "id.co.raltatec.android.sdk.ui.dialogfragment.fullscreen";
    private static final int mWelcomeActivityPopupLayoutId = ViewUtil.getLayoutId("popup_welcome");
    private static final int mWelcomeActivityFullscreenLayoutId = ViewUtil.getLayoutId("fullscreen_welcome");

    /**
     * View ids used only in full-screen mode; their views are bound in onCreateView only when
     * mIsFullScreen is set.
     */
    private static final int mllLayoutParentContainerId = ViewUtil.getId("llParentContainer");
    private static final int mllLayoutContainerTopId = ViewUtil.getId("llLayoutContainerTop");
    private static final int mllLayoutEmptyContainerId = ViewUtil.getId("llLayoutEmptyContainer");

    private LinearLayout mLlParentContainer;
    private LinearLayout mLlLayoutContainerTop;
    private LinearLayout mLlEmptyContainer;

    private LinearLayout mSeparatorPlayNow;
    private RelativeLayout mBtnMGLogin;
    private RelativeLayout mBtnFBLogin;
    private RelativeLayout mBtnGPLogin;
    private RelativeLayout mBtnPlayNow;
    private ImageView mIcMGLogin;
    private TextView mTxtMGLogin;
    private TextView mTxtContactSupport;
    private ImageView mImgPlatform;

    private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
    private final int mllPlayNowSeparatorId = ViewUtil.getId("llPlayNowSeparator");
    private final int mBtnLoginPlayNowId = ViewUtil.getId("btnLoginPlayNow");
    private final int mBtnLoginGPlusId = ViewUtil.getId("btnLoginGplus");
    private final int mBtnLoginFBId = ViewUtil.getId("btnLoginFB");
    private final int mBtnLoginMGId = ViewUtil.getId("btnLoginMG");
    private final int mIcLoginMGId = ViewUtil.getId("icLoginMG");
    private final int mTxtLoginMGId = ViewUtil.getId("txtLoginMG");
    private final int mTxtContactSupportId = ViewUtil.getId("txtContactSupport");

    /**
     * Backgrounds named in the manifest; either may be null when no drawable with that name
     * exists, and onConfigurationChanged applies the one that matches the new orientation.
     */
    private Drawable mLandBackgroundImg;
    private Drawable mPortBackgroundImg;
    /**
     * Drawable id of the frame behind the login container; it is set only in full-screen mode.
     */
    private int mFrameImgId;
    private boolean mIsFullScreen;
    /**
     * Bitmask of Constants.KEnableLogin* values; a cleared bit hides the matching login button.
     */
    private int mFlags;

    public static WelcomeDialogFragment newInstance(int aFlags, boolean aIsFullScreen) {

        WelcomeDialogFragment dialog = new WelcomeDialogFragment();
        Bundle args = new Bundle();
        // The full-screen flag picks the layout here and is also stored so onCreate can restore
        // the mode.
        if (aIsFullScreen)
            args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mWelcomeActivityFullscreenLayoutId);
        else
            args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mWelcomeActivityPopupLayoutId);
        args.putInt(mFlagsKey, aFlags);
        args.putBoolean(mFullScreenKey, aIsFullScreen);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate() savedInstanceState");

        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);

        // A missing bundle leaves flags at 0, which hides every login button, and selects popup
        // mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFlags = bundle.getInt(mFlagsKey);
            mIsFullScreen = bundle.getBoolean(mFullScreenKey);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // Each lookup assumes the chosen layout contains the view; listeners below are attached
        // even to hidden buttons, which cannot be clicked while GONE.
        mImgPlatform = mView.findViewById(mImgPlatformId);
        mSeparatorPlayNow = mView.findViewById(mllPlayNowSeparatorId);
        mBtnPlayNow = mView.findViewById(mBtnLoginPlayNowId);
        mBtnGPLogin = mView.findViewById(mBtnLoginGPlusId);
        mBtnFBLogin = mView.findViewById(mBtnLoginFBId);
        mBtnMGLogin = mView.findViewById(mBtnLoginMGId);
        mIcMGLogin = mView.findViewById(mIcLoginMGId);
        mTxtMGLogin = mView.findViewById(mTxtLoginMGId);
        mTxtContactSupport = mView.findViewById(mTxtContactSupportId);

        setGameLogo(mImgPlatform);
        setPlatformLogoSmall(mIcMGLogin);

        // hide the login options that are not enabled by the flags
        if ((mFlags & Constants.KEnableLoginRaltatec) == 0)
            mBtnMGLogin.setVisibility(View.GONE);
        // Each bit is tested on its own, so flags combine freely; e.g. flags with only the
        // Facebook and Play Now bits set leave just those two buttons and the Play Now separator
        // visible.
        if ((mFlags & Constants.KEnableLoginFacebook) == 0)
            mBtnFBLogin.setVisibility(View.GONE);
        if ((mFlags & Constants.KEnableLoginGooglePlus) == 0)
            mBtnGPLogin.setVisibility(View.GONE);
        if ((mFlags & Constants.KEnableLoginPlayNow) == 0) {
            mBtnPlayNow.setVisibility(View.GONE);
            // The separator is hidden together with the Play Now button so no lone divider
            // remains.
            mSeparatorPlayNow.setVisibility(View.GONE);
        }

        mBtnMGLogin.setOnClickListener(mClickHandler);
        mBtnFBLogin.setOnClickListener(mClickHandler);
        mBtnGPLogin.setOnClickListener(mClickHandler);
        mBtnPlayNow.setOnClickListener(mClickHandler);
        mTxtContactSupport.setOnClickListener(mClickHandler);

        // The login label is a format string filled in with the platform name.
        String label = String.format(getString(SdkUtils.lblRaltatecLogin), getPlatform().getName());
        mTxtMGLogin.setText(label);

        if (mIsFullScreen) {

            setRetainInstance(true);

            mLlEmptyContainer = mView.findViewById(mllLayoutEmptyContainerId);
            mLlParentContainer = mView.findViewById(mllLayoutParentContainerId);
            mLlLayoutContainerTop = mView.findViewById(mllLayoutContainerTopId);

            String packageName = getActivity().getApplicationContext().getPackageName();
            String frameImgUri = "bg_frame";
            if (frameImgUri!=null && !frameImgUri.isEmpty())
                mFrameImgId = ViewUtil.getDrawableId(frameImgUri);

            // Manifest values name drawables looked up in the app package; an unknown name yields
            // null.
            mLandBackgroundImg = getDrawableFromManifest(ManifestData.getFullLandscapeBackgroundImg(getActivity()), packageName);
            mPortBackgroundImg = getDrawableFromManifest(ManifestData.getFullPortraitBackgroundImg(getActivity()), packageName);

            // With only one background available the activity is locked to that orientation; with
            // both or neither, orientation is left as it is.
            if (mLandBackgroundImg == null && mPortBackgroundImg != null)  {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (mLandBackgroundImg != null && mPortBackgroundImg == null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // The back key is consumed on both down and up events, so it never closes the dialog
            // directly; only the down event opens the confirmation, so one press shows one dialog.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    boolean lResult = false;

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        lResult = true;
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            NLog.d(KTag, "on full screen welcome dialog fragment");

                            ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(getString(SdkUtils.msgCloseApplication));
                            confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                                @Override
                                public void onOK() {
                                    // Confirming forwards to mListener.onDismiss when a listener
                                    // is set; cancelling does nothing and leaves this dialog open.
                                    if (mListener != null) {
                                        mListener.onDismiss();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                            confirmDialog.showDialog(getFragmentManager());
                        }
                    }

                    return lResult;
                }
            });

        }

        return mView;
    }

    @Override
    public void onDestroy() {

        NLog.d(KTag, "onDestroy() called");

        // Drops the view references so the retained fragment holds none after destruction.
        mLlEmptyContainer = null;
        mLlParentContainer = null;
        mLlLayoutContainerTop = null;

        mSeparatorPlayNow = null;
        mBtnMGLogin = null;
        mBtnFBLogin = null;
        mBtnGPLogin = null;
        mBtnPlayNow = null;
        mSeparatorPlayNow = null;
        mTxtMGLogin = null;
        mTxtContactSupport = null;
        mIcMGLogin = null;
        mImgPlatform = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        NLog.d(KTag, "onDestroyView() called");

        // For a retained fragment, clearing the dismiss message stops the dialog from dismissing
        // itself when its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // In full-screen mode, cancel events skip the base class handling; in popup mode they pass
        // through to it.
        if (!mIsFullScreen) {
            super.onCancel(dialog);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        NLog.d(KTag, "onConfigurationChanged(newConfig) called");
        super.onConfigurationChanged(newConfig);
        if (getDialog() != null) {
            if (mIsFullScreen) {
                // The window fills the screen, and the width from adjustWidthSize then drives the
                // container sizing below.
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                int width = adjustWidthSize();

                mLlLayoutContainer.setBackgroundResource(mFrameImgId);

                // Portrait stacks the top container above an empty container of zero height, and
                // shows the Play Now separator with 10 px button padding.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mView.setBackgroundDrawable(mPortBackgroundImg);
                    mLlParentContainer.setOrientation(LinearLayout.VERTICAL);
                    mLlParentContainer.setWeightSum(1);
                    mSeparatorPlayNow.setVisibility(View.VISIBLE);
                    mBtnPlayNow.setPadding(10, 10, 10, 10);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlLayoutContainerTop.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams = (LinearLayout.LayoutParams) mLlEmptyContainer.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Half the display width decides how the landscape row is split.
                    int screenWidth = NAppUtils.GetDisplayResolution(getActivity()).x / 2;

                    mView.setBackgroundDrawable(mLandBackgroundImg);

                    mLlParentContainer.setOrientation(LinearLayout.HORIZONTAL);
                    mSeparatorPlayNow.setVisibility(View.GONE);
                    mBtnPlayNow.setPadding(0, 0, 0, 0);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlLayoutContainerTop.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // When half the screen is narrower than the dialog width, the top container
                    // wraps its content and the width shrinks to 70%; e.g. a 1920 px display gives
                    // 960, so a width of 1200 becomes 840. Otherwise weightSum 2 with weight 1
                    // gives the top container half the row.
                    if (screenWidth < width) {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        width = width * 7 / 10;
                    } else {
                        mLlParentContainer.setWeightSum(2);
                        layoutParams.width = 0;
                        layoutParams.weight = 1;
                    }
                    layoutParams = (LinearLayout.LayoutParams) mLlEmptyContainer.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Width 0 lets the empty container's layout weight decide its share of the
                    // row.
                    layoutParams.width = 0;
                }


                // The inner container is 20 px narrower than width and has 10 px side margins, so
                // container plus margins equals width; e.g. 840 gives 820 + 10 + 10.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlLayoutContainer.getLayoutParams();
                layoutParams.width = (width - 20);
                layoutParams.setMargins(10, 0, 10, 0);
            } else {
                // Popup mode sizes the window from the base helpers, with the height derived from
                // the width.
                int width = adjustWidthSize();
                int height = adjustHeightSize(width);

                getDialog().getWindow().setLayout(adjustWidthSize(), height);
            }
        }
    }

    public void showDialog(FragmentManager aFrgMgr) {
        this.show(aFrgMgr, WelcomeDialogFragment.KTag);
    }

    /**
     * These getters return null before onCreateView and after onDestroy has cleared the fields.
     */
    public RelativeLayout getBtnMgLogin() {
        return mBtnMGLogin;
    }

    public RelativeLayout getBtnFbLogin() {
        return mBtnFBLogin;
    }

    public RelativeLayout getBtnGpLogin() {
        return mBtnGPLogin;
    }

    public RelativeLayout getBtnPlayNow() {
        return mBtnPlayNow;
    }

    @Override
    public void onStart() {

        super.onStart();

        NLog.d(KTag, "onStart() Called");

        if (mIsFullScreen) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A zero dim amount with the dim flag set leaves the content behind the dialog
            // undimmed.
            windowParams.dimAmount = 0.0f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }

        // This runs on every start, so the SDK is told the login UI is ready each time the dialog
        // becomes visible.
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(getActivity());
        sdk.notifyUIReady(Constants.UIType.LoginUI);

    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.d(KTag, "onResume() Called");
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.d(KTag, "onPause() Called");
    }

    @Override
    public void onStop() {
        super.onStop();
        NLog.d(KTag, "onStop() Called");
    }

    public TextView getTxtContactSupport() {
        return mTxtContactSupport;
    }

    /**
     * Looks up a drawable by name in the given package; getIdentifier returns 0 for an unknown
     * name, which maps to null.
     */
    private Drawable getDrawableFromManifest(String aImageName, String aPackageName) {
        int imgId = getResources().getIdentifier(aImageName, "drawable", aPackageName);

        return imgId != 0 ? getResources().getDrawable(imgId) : null;
    }

}
