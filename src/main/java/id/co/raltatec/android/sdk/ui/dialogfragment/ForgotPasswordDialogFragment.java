/*
 * Shows a forgotten-password dialog that collects an email and, when secret questions are
 * supplied, a chosen question and its answer. The email and question list arrive in the fragment
 * arguments and are read in onCreate. refreshView can replace them once the view exists. A null
 * question list hides the question section and makes the question getters return null. The Back
 * button and a dialog cancel both end in mListener.onDismiss.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop up page for prompting user to enter email for a forgotten password
 */
public class ForgotPasswordDialogFragment extends BaseDialogFragment {
	public static final String KTag = "ForgotPasswordDialogFragment";
	
	/**
	 * Arguments keys for the prefilled email and the secret question list.
	 */
	private static final String mEmailKey = "id.co.raltatec.android.sdk.ui.dialogfragment.email";
	private static final String mQuestionListKey = "id.co.raltatec.android.sdk.ui.dialogfragment.question_list";
	private static final int mPopupForgetPasswordId = ViewUtil.getLayoutId("popup_raltatec_email");
	
	/*
	 * UI elements
	 */
	private final int mBtnForgotPasswordSubmitId = ViewUtil.getId("btnForgotPasswordSubmit");
	private final int mBtnForgotPasswordBackId = ViewUtil.getId("btnForgotPasswordBack");
	private final int mEdtForgotPasswordEmailId = ViewUtil.getId("edtForgotPasswordEmail");
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
	private final int mSpinnerSecretQuestionId = ViewUtil.getId("spinnerSecretQuestion");
	private final int mEdtSecretQuestionAnswerId = ViewUtil.getId("edtSecretQuestionAnswer");
	private final int mLlSecretQuestionId = ViewUtil.getId("llSecretQuestion");
	private Button btnBack;
	private Button btnSubmit;
	private EditText edtEmail;
	private ImageView mImgPlatform;
	private Spinner mSpinnerSecretQuestion;
	private EditText mEdtSecretQuestionAnswer;
	private LinearLayout mLlSecretQuestion;
	
	private List<SSecretQuestion> mQuestionList;
	
	private String mEmail;
	
	
	/**
	 * Creates a new instance
	 * @param aEmail	Email string
	 * @param aQuestionList	{@link ArrayList} of SSecretQuestion
	 * @return	{@link ForgotPasswordDialogFragment} instance
	 */
	public static ForgotPasswordDialogFragment newInstance(String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
		ForgotPasswordDialogFragment frag = new ForgotPasswordDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mPopupForgetPasswordId);
		args.putString(mEmailKey, aEmail);
		// putParcelableArrayList requires the SSecretQuestion elements to be Parcelable. A null
		// list is stored as null and later hides the question section.
		args.putParcelableArrayList(mQuestionListKey, aQuestionList);
		frag.setArguments(args);
		return frag;
	}	
	
	
	/**
	 * Refresh UI of the page
	 * @param aEmail	Email string
	 * @param aQuestionList	{@link ArrayList} of SSecretQuestion
	 */
	public void refreshView(String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
		// Must run after onCreateView, since it writes to the widgets. A null email leaves the
		// field's current text untouched.
		if (aEmail != null) {
			mEmail = aEmail;
			edtEmail.setText(mEmail);
		}
		if (aQuestionList != null) {
			mQuestionList = aQuestionList;
			ArrayAdapter<SSecretQuestion> adapter = new ArrayAdapter<SSecretQuestion>(getActivity(),
								android.R.layout.simple_spinner_item, mQuestionList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSecretQuestion.setAdapter(adapter);
			mLlSecretQuestion.setVisibility(View.VISIBLE);
		}
		else {
			// Clearing the list here is what makes getSecretQuestionAnswer and getSecretQuestionId
			// return null afterwards.
			mQuestionList = null;
			mLlSecretQuestion.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Get email and question list as parameters, if applicable
		Bundle bundle = getArguments();
		if (bundle != null) {
			mEmail = bundle.getString(mEmailKey);
			mQuestionList = bundle.getParcelableArrayList(mQuestionListKey);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		//Setup UI elements
		btnBack = (Button) mView.findViewById(mBtnForgotPasswordBackId);
		btnSubmit = (Button) mView.findViewById(mBtnForgotPasswordSubmitId);
		mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
		mSpinnerSecretQuestion = (Spinner) mView.findViewById(mSpinnerSecretQuestionId);
		edtEmail = (EditText) mView.findViewById(mEdtForgotPasswordEmailId);
		mEdtSecretQuestionAnswer = (EditText) mView.findViewById(mEdtSecretQuestionAnswerId);
		mLlSecretQuestion = (LinearLayout) mView.findViewById(mLlSecretQuestionId);
		//Setup click listeners
		setGameLogo(mImgPlatform);
		btnSubmit.setOnClickListener(mClickHandler);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Back button goes through the same path as a dialog cancel, so the listener
				// hears about both in one place.
				onCancel(getDialog());
			}
		});
		//Initialize UI
		if (mEmail != null) {
			edtEmail.setText(mEmail);
		}
		// When a list is present the section keeps the visibility the layout gives it. Only the
		// absent case is hidden explicitly.
		if (mQuestionList != null) {
			ArrayAdapter<SSecretQuestion> adapter = new ArrayAdapter<SSecretQuestion>(getActivity(),
								android.R.layout.simple_spinner_item, mQuestionList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSecretQuestion.setAdapter(adapter);
		}
		else {
			mLlSecretQuestion.setVisibility(View.GONE);
		}
		
		return mView;
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// mListener is called without a null check, so a listener must be set before the dialog
		// can be cancelled or Back pressed.
		mListener.onDismiss();
	}
	
	@Override
	public void onDestroy() {
		// Drops the view references so the destroyed views are not held by this fragment.
		mLlSecretQuestion = null;
		btnBack = null;
		btnSubmit = null;
		mImgPlatform = null;
		mSpinnerSecretQuestion = null;
		edtEmail = null;
		mEdtSecretQuestionAnswer = null;
		super.onDestroy();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		//Dismissal is not passed on to the base class
	}
	
	
	/**
	 * Show this page as pop up page
	 * @param aFrgMgr	{@link FragmentManager} instance
	 */
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
	
	
	/**
	 * Get email entered by user
	 * @return	Email string
	 */
	public String getEmail() {
		return edtEmail.getText().toString();
	}
	
	/**
	 * Get {@link SSecretQuestion} answer
	 * @return	{@link SSecretQuestion} answer
	 */
	public String getSecretQuestionAnswer() {
		// Null whenever no question list is loaded, even if the answer field holds text.
		return mQuestionList == null ? null : mEdtSecretQuestionAnswer.getText().toString();
	}
	
	/**
	 * Get {@link SSecretQuestion} id
	 * @return	{@link SSecretQuestion} id
	 */
	public String getSecretQuestionId() {
		// Needs a selected question. A non-null but empty list leaves getSelectedItem null and the
		// getId call fails.
		return mQuestionList == null ? null : ((SSecretQuestion) mSpinnerSecretQuestion.getSelectedItem()).getId();
	}

	
	/**
	 * Get submit button (for adding click handler call backs)
	 * @return	Submit button
	 */
	public Button getSubmitButton() {
		return btnSubmit;
	}
}
