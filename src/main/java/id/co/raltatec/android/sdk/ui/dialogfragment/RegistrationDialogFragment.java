/*
 * Shows a pop-up form for username, password, confirmation and email, used either to register an
 * account or, in update mode, to update credentials for the last stored username. newInstance
 * records the layout id and the mode in the arguments, and onCreate reads the mode back.
 * onCreateView finds every field, sets the platform logo, adapts title and button text to the mode
 * and wires the buttons. Complete and EULA clicks go to the shared mClickHandler, while callers
 * read the entered values through the getters, usable only while the views exist, between
 * onCreateView and onDestroy.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

public class RegistrationDialogFragment extends BaseDialogFragment {
	/**
	 * Public so callers can look the dialog up by the same tag that showDialog uses.
	 */
	public static final String KTag = "RegistrationDialogFragment";

    private static final String mUpdateCredentialsModeKey = "id.co.raltatec.android.sdk.ui.dialogfragment.update_credentials_mode";

    private final int mBtnCompleteRegistrationId = ViewUtil.getId("btnCompleteRegistration");

    private final int mBtnRegistrationBackId = ViewUtil.getId("btnRegistrationBack");

    private final int mBtnRegistrationEulaId = ViewUtil.getId("btnRegistrationEula");

    private final int mRegistrationEditUsernameId = ViewUtil.getId("edtRegistrationUsername");

    private final int mRegistrationEditPasswordId = ViewUtil.getId("edtRegistrationPassword");

    private final int mRegistrationEditPasswordConfId = ViewUtil.getId("edtRegistrationPasswordConf");

    private final int mRegistrationEditEmailId = ViewUtil.getId("edtRegistrationEmail");

    private final int mTxtRegistrationTitleId = ViewUtil.getId("txtRegistrationTitle");

    private final int mImgPlatformId = ViewUtil.getId("imgPlatform");

    /**
     * Static, so the static newInstance can store it in the arguments under the layout_resource
     * key.
     */
    private static final int mRegistrationActivityLayoutId = ViewUtil.getLayoutId("popup_register");

    /**
     * Chooses between the register form and the update form.
     */
    private boolean mUpdateCredentialsMode;

    private EditText mEdtUsername;

    private EditText mEdtPassword;

    private EditText mEdtPasswordConf;

    private EditText mEdtEmail;

    private TextView mTxtTitle;

    private Button mBtnCompleteRegistration;

    private Button mBtnBack;

    private Button mBtnEula;

    private ImageView mImgPlatform;

    /**
     * Passing the mode through arguments keeps it when the framework rebuilds the fragment with
     * the empty constructor.
     */
    public static RegistrationDialogFragment newInstance(boolean aUpdateCredentialsMode) {
        RegistrationDialogFragment dialog = new RegistrationDialogFragment();

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mRegistrationActivityLayoutId);
        args.putBoolean(mUpdateCredentialsModeKey, aUpdateCredentialsMode);

        dialog.setArguments(args);
        return dialog;
    }

    public RegistrationDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false for a missing key, so the default is registration mode.
            mUpdateCredentialsMode = bundle.getBoolean(mUpdateCredentialsModeKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");

        // mView must be set by the base call before the lookups below run.
        super.onCreateView(inflater,container,savedInstanceState);

        mEdtUsername = (EditText) mView.findViewById(mRegistrationEditUsernameId);
        mEdtPassword = (EditText) mView.findViewById(mRegistrationEditPasswordId);
        mEdtPasswordConf = (EditText) mView.findViewById(mRegistrationEditPasswordConfId);
        mEdtEmail = (EditText) mView.findViewById(mRegistrationEditEmailId);
        mTxtTitle = (TextView) mView.findViewById(mTxtRegistrationTitleId);
        mBtnCompleteRegistration = (Button) mView.findViewById(mBtnCompleteRegistrationId);
        mBtnBack = (Button) mView.findViewById(mBtnRegistrationBackId);
        mBtnEula = (Button) mView.findViewById(mBtnRegistrationEulaId);
        mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);

        setGameLogo(mImgPlatform);

        // in update mode
        if (mUpdateCredentialsMode) {
            // The username field is filled from the last saved username and locked, so in update
            // mode only password, confirmation and email can be edited.
            String username = SharedPreferencesManager.getInstance(getActivity()).loadLastUsername();
            mEdtUsername.setText(username);
            mEdtUsername.setFocusable(false);
            mEdtUsername.setEnabled(false);
            // getString inserts the upper-cased platform name into the title label; mPlatform must
            // be non-null by now or this throws.
            mTxtTitle.setText(String.format( getString(SdkUtils.lblUpdateVerify, mPlatform.getName().toUpperCase())));
            mBtnCompleteRegistration.setText(getString(SdkUtils.lblUpdate));
        } else {
        	mTxtTitle.setText(String.format(getString(SdkUtils.lblRegisterAccount, mPlatform.getName().toUpperCase())));
        }

        // Both buttons get the same mClickHandler; getBtnCompleteRegistration and getBtnEula
        // expose them so the clicked view can be matched.
        mBtnCompleteRegistration.setOnClickListener(mClickHandler);
        mBtnEula.setOnClickListener(mClickHandler);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Back does not dismiss the dialog itself; it only calls mListener.onDismiss, so
            	// mListener must be set before the button is pressed.
            	mListener.onDismiss();
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        // Clearing the view references drops the fragment's hold on the view tree; after this the
        // getters below throw NullPointerException.
        mEdtUsername = null;
        mEdtPassword = null;
        mEdtPasswordConf = null;
        mEdtEmail = null;
        mTxtTitle = null;
        mBtnCompleteRegistration = null;
        mBtnBack = null;
        mBtnEula = null;
        mImgPlatform = null;
        super.onDestroy();
    }

    public void showDialog(FragmentManager aFrgMgr){
    	this.show(aFrgMgr, KTag);
    }

    /**
     * Each getter reads the current text at call time; password and confirmation are returned
     * separately and are not compared here.
     */
    public String getUsername(){ return mEdtUsername.getText().toString();}
    public String getPassword(){return mEdtPassword.getText().toString();}
    public String getPasswordConf(){return mEdtPasswordConf.getText().toString();}
    public String getEmail(){return mEdtEmail.getText().toString();}
    public Button getBtnCompleteRegistration(){return mBtnCompleteRegistration;}
    public Button getBtnEula(){return mBtnEula;}

}
