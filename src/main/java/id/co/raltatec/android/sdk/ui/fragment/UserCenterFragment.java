/*
 * Builds the account screen shown inside a navigation drawer. onCreateView inflates the layout and
 * finds its views by resource names. It fills the welcome, header and username texts from stored
 * preferences and shows a cached profile picture or a default one. Every button goes to one click
 * handler, which passes the action to the SDK singleton or to the Google Play Games executor. The
 * host activity calls setUp to attach the DrawerLayout, and onDestroyView expects that drawer to
 * be set. onResume, the executor listener callbacks and onActivityResult all update the same views
 * after that.
 */
package id.co.raltatec.android.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MGooglePlayGameServicesExecutorListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

public class UserCenterFragment extends Fragment implements MGooglePlayGameServicesExecutorListener{

    private final String KTag = "UserCenterFragment";
    
    /**
     * Every layout and view id is looked up by name once, when the class is initialized, and all
     * instances share the result.
     */
    private static final int mFragmentUserCenterLayoutId = ViewUtil.getLayoutId("fragment_user_center");
    private static final int mImgProfilePictureId = ViewUtil.getId("imgProfile");
    private static final int mTxtWelcomeLabelId = ViewUtil.getId("txtWelcomeLabel");
    private static final int mTxtUsernameLabelId = ViewUtil.getId("txtUsernameValue");
    private static final int mImgVerifiedIconId = ViewUtil.getId("imgVerified");
    private static final int mTxtAccountHeaderId = ViewUtil.getId("txtAccountHeader");
    private static final int mBtnVerifyUserId = ViewUtil.getId("btnVerifyUserAccount");
    private static final int mllVerifyUserId = ViewUtil.getId("llVerifyUserAccount");
    private static final int mBtnDisplayUserProfileId = ViewUtil.getId("btnDisplayUserProfile");
    private static final int mBtnGPGSAchievementId = ViewUtil.getId("btnGPGSAchievement");
    private static final int mBtnSigninGooglePlayGamesId = ViewUtil.getId("btnSigninGooglePlayGames");
    private static final int mTxtSigninGooglePlayGamesId = ViewUtil.getId("txtSigninGooglePlayGames");
    private static final int mBtnContactUsId = ViewUtil.getId("btnContactUs");
        private static final int mBtnAboutId = ViewUtil.getId("btnAbout");
        private static final int mBtnTopupHistoryId = ViewUtil.getId("btnTopupHistory");
    
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout btnVerifyUser, btnDisplayUserProfile, btnGPGSAchievement, btnSigninGooglePlayGames, btnContactUs, btnAbout, btnTopupHistory;
    private ImageView imgProfilePicture, imgVerifiedIcon;
    private TextView txtWelcomeLabel, txtUsernameLabel, txtAccountHeader, txtSigninGooglePlayGames;
    private LinearLayout mllVerifyUser;
    private SharedPreferencesManager mSharedPref;
    /**
     * Assigned only when the manifest data reports Google Play Games support, so it stays null
     * otherwise; onActivityResult null-checks it, and onResume guards its use with the same
     * support test.
     */
    private GooglePlayGameServicesExecutor mGPGSExecutor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag,"onCreate");

        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields, such as the executor and drawer, across
        // configuration changes; onCreateView still runs again and rebuilds every view reference.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mFragmentUserCenterLayoutId, container, false);
        mSharedPref = SharedPreferencesManager.getInstance(getActivity());

        imgProfilePicture = (ImageView) view.findViewById(mImgProfilePictureId);
        txtWelcomeLabel = (TextView) view.findViewById(mTxtWelcomeLabelId);
        txtUsernameLabel = (TextView) view.findViewById(mTxtUsernameLabelId);
        imgVerifiedIcon = (ImageView) view.findViewById(mImgVerifiedIconId);
        txtAccountHeader = (TextView) view.findViewById(mTxtAccountHeaderId);
        mllVerifyUser = (LinearLayout) view.findViewById(mllVerifyUserId);
        btnVerifyUser = (RelativeLayout) view.findViewById(mBtnVerifyUserId);
        btnDisplayUserProfile = (RelativeLayout) view.findViewById(mBtnDisplayUserProfileId);
        btnGPGSAchievement = (RelativeLayout) view.findViewById(mBtnGPGSAchievementId);
        btnSigninGooglePlayGames = (RelativeLayout) view.findViewById(mBtnSigninGooglePlayGamesId);
        txtSigninGooglePlayGames = (TextView) view.findViewById(mTxtSigninGooglePlayGamesId);
        btnContactUs = (RelativeLayout) view.findViewById(mBtnContactUsId);
        btnAbout = (RelativeLayout) view.findViewById(mBtnAboutId);
            btnTopupHistory = (RelativeLayout) view.findViewById(mBtnTopupHistoryId);

        // Each localized pattern holds a placeholder that String.format fills with the last stored
        // full name, platform name or username.
        txtWelcomeLabel.setText(String.format(getString(SdkUtils.lblWelcomeFullname), mSharedPref.loadLastFullname()));
        txtAccountHeader.setText(String.format(getString(SdkUtils.lblPlatformAccount), ManifestData.getPlatform(getActivity()).getName()));
        txtUsernameLabel.setText(String.format(getString(SdkUtils.lblWelcomeUsername), mSharedPref.loadLastUsername()));

        btnVerifyUser.setOnClickListener(mClickHandler);
        btnDisplayUserProfile.setOnClickListener(mClickHandler);
        btnContactUs.setOnClickListener(mClickHandler);
        btnGPGSAchievement.setOnClickListener(mClickHandler);
        btnSigninGooglePlayGames.setOnClickListener(mClickHandler);
            btnAbout.setOnClickListener(mClickHandler);
            btnTopupHistory.setOnClickListener(mClickHandler);

        if (ManifestData.isGpgsSupported(getActivity())) {
            // The executor is handed this fragment as its listener, so onSignedIn and onSignedOut
            // land here.
            mGPGSExecutor = GooglePlayGameServicesExecutor.getInstance(getActivity(), this);

            // isSignedIn is read right after this call, so the label and achievements button show
            // the state at that moment; onSignedIn updates them again when the executor reports a
            // result.
            mGPGSExecutor.signIn(false);

            // The label text also serves as state: the click handler compares it with the sign-in
            // string to choose between signIn and signOut.
            txtSigninGooglePlayGames.setText(mGPGSExecutor.isSignedIn() ? getString(SdkUtils.lblSignoutGPGS) : getString(SdkUtils.lblSigninGPGS));
            btnGPGSAchievement.setVisibility(mGPGSExecutor.isSignedIn() ? View.VISIBLE : View.GONE);
        }

        Bitmap profileBitmap;
        String pictureName = SdkUtils.getFileNameFromUrl(mSharedPref.loadLastProfileImageUrl());
        NLog.d(KTag, "Picture name = " + pictureName);

        // A null file name or a file that is not stored locally both fall back to the bundled
        // default drawable, so profileBitmap is always assigned before it is used below.
        if(pictureName != null && SdkUtils.isFileExist(getActivity(), pictureName)) {
            profileBitmap = SdkUtils.getImageBitmapFromFile(getActivity(), pictureName);
        } else {
            NLog.e(KTag, "User does not have profile picture. Using default image.");
            profileBitmap = BitmapFactory.decodeResource(getResources(), ViewUtil.getDrawableId("ic_profile_sample"));
        }

        // The corner radius is one eighth of the bitmap width, for example 32 pixels for a
        // 256-pixel-wide image; integer division makes it 0 for widths under 8.
        int roundedPixel = profileBitmap.getWidth() / 8;
        NLog.d(KTag, "roundedPixel = " + roundedPixel);

        imgProfilePicture.setImageBitmap(SdkUtils.getRoundedCornerBitmap(profileBitmap, roundedPixel));
        
        return view;
    }

    @Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView() called");

        // Drops the container reference and empties the drawer; mDrawerLayout must have been set
        // by setUp before this runs.
        mFragmentContainerView = null;
        mDrawerLayout.removeAllViews();
        mDrawerLayout = null;
        super.onDestroyView();
    }

    /**
     * Call after the fragment is attached, because getActivity is used. aFragmentId is the id of
     * this fragment's container in the activity, and isDrawerOpen and closeDrawer later pass that
     * view to the drawer.
     */
    public void setUp(int aFragmentId, DrawerLayout aDrawerLayout) {
        mFragmentContainerView = getActivity().findViewById(aFragmentId);
        mDrawerLayout = aDrawerLayout;
        mDrawerLayout.setDrawerShadow(SdkUtils.bgDrawerShadowId, Gravity.START);
        
        // The icon drawable is picked by the platform key, and the last two string resources are
        // the open and close content descriptions of the toggle.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, ViewUtil.getDrawableId("ic_icon_"+ManifestData.getPlatform(getActivity()).getKey()), SdkUtils.msgConnecting, SdkUtils.lblClose) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would be null, so both callbacks check isAdded first.
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                   
                    // Closing the drawer also closes the hosting activity
                    getActivity().finish();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        };
        
        // Registering the toggle as the listener is what makes the open and close callbacks above
        // fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }
    
    @Override
    public void onResume() {
        NLog.d(KTag, "onResume() called");
        // A temporary guest sees the verify section and no verified badge or top-up history; a
        // full account sees the reverse. This runs on every resume, so it picks up a verification
        // that finished elsewhere.
        if (mSharedPref.loadIsTemporaryGuest()) {
            mllVerifyUser.setVisibility(View.VISIBLE);
            imgVerifiedIcon.setVisibility(View.GONE);
            btnTopupHistory.setVisibility(View.GONE);
        } else {
            mllVerifyUser.setVisibility(View.GONE);
            imgVerifiedIcon.setVisibility(View.VISIBLE);
            btnTopupHistory.setVisibility(View.VISIBLE);
        }

        if (!ManifestData.isGpgsSupported(getActivity())) {
            btnGPGSAchievement.setVisibility(View.GONE);
            btnSigninGooglePlayGames.setVisibility(View.GONE);
        } else {
            // Re-reads the sign-in state so the achievements button matches it after returning
            // from another screen.
            btnGPGSAchievement.setVisibility(mGPGSExecutor.isSignedIn() ? View.VISIBLE : View.GONE);
        }

        super.onResume();
    }


    public boolean isDrawerOpen() {
        // Returns false before setUp and after onDestroyView, because the drawer reference is null
        // then.
        return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView));
    }

    public void closeDrawer() {
        NLog.d(KTag, "closeDrawer()");
        if (mDrawerLayout != null) {
            // Closing targets the stored container view, while openDrawer below opens whatever
            // drawer sits at the start edge.
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    public void openDrawer() {
        NLog.d(KTag, "openDrawer()");
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * One listener serves every button and picks the action by comparing the clicked view with the
     * stored view references.
     */
    View.OnClickListener mClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnVerifyUser) {
                NLog.d(KTag, "btnVerifyUser");

                RaltatecAndroidSdk.getInstance(getActivity()).verifyGuestAccount();
    
            }  else if (v== btnDisplayUserProfile) {             

                 RaltatecAndroidSdk.getInstance(getActivity()).displayUserProfile();
                
            } else if (v == btnContactUs) {
                RaltatecAndroidSdk.getInstance(getActivity()).displayContactSupport();
            } else if (v == btnAbout) {
                RaltatecAndroidSdk.getInstance(getActivity()).openAbout();
            } else if (v == btnTopupHistory) {
                 RaltatecAndroidSdk.getInstance(getActivity()).displayTopupHistory();
            } else if (v == btnGPGSAchievement) {
                mGPGSExecutor.displayAchievements();
            } else if (v == btnSigninGooglePlayGames) {
                // The label is set by onCreateView, onSignedIn and onSignedOut; the loading dialog
                // shown here is dismissed in onSignedIn.
                if (txtSigninGooglePlayGames.getText().equals(getActivity().getString(SdkUtils.lblSigninGPGS))) {
                    SdkUtils.showLoadingDialog(getActivity(), getString(SdkUtils.lblConnectingToGPGS), true);
                    mGPGSExecutor.signIn();
                } else {
                    mGPGSExecutor.signOut();
                }
             }
        }
    };

    @Override
    public void onSignedIn(TError aError, int aRequestCode, String aMessage) {
        NLog.d(KTag, "onSignedIn()");

        // The dialog is hidden before checking the result, so it closes on both success and
        // failure.
        SdkUtils.hideLoadingDialog(getActivity());

        if (aError == TError.KErrNone) {
            NLog.d(KTag, "success sign in()");
            txtSigninGooglePlayGames.setText(getString(SdkUtils.lblSignoutGPGS));
            btnGPGSAchievement.setVisibility(View.VISIBLE);
        } else {
            NLog.d(KTag, "failed sign in()");
            // On failure the label and achievements button keep their previous state and only the
            // message is shown.
            SdkUtils.showBelowToast(getActivity(), aMessage);
        }
    }

    @Override
    public void onSignedOut(TError aError) {
        NLog.d(KTag, "onSignedOut()");

        // aError is not checked: any sign-out callback resets the label to sign-in and hides
        // achievements.
        txtSigninGooglePlayGames.setText(getString(SdkUtils.lblSigninGPGS));
        btnGPGSAchievement.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        NLog.d(KTag, "onActivityResultt()");

        // The guest verification result is handled here and only refreshes the welcome name on
        // RESULT_OK; the guest-related visibility changes wait for onResume. Every other request
        // code goes to the executor first and then to the superclass.
        if(aRequestCode == Constants.KMgVerifyGuestAccountRequestCode) { 
            NLog.d(KTag,"Coming from verifyGuestAccount()");
            if(aResultCode == Activity.RESULT_OK) {  
                txtWelcomeLabel.setText(String.format(getString(SdkUtils.lblWelcomeFullname),mSharedPref.loadLastFullname()));
            }
        } else {
            if (mGPGSExecutor != null)
                mGPGSExecutor.onActivityResult(aRequestCode, aResultCode, aData);
            super.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }

}
