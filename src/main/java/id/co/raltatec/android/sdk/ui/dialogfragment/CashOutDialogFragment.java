/*
 * Shows a cash-out dialog that collects a dialing code, a phone number, an operator and an amount.
 * The country codes arrive through the fragment arguments and are read in onCreate. The operator
 * list arrives later through refreshView. Choosing an operator fills the amount spinner with that
 * operator's nominals. Choosing a country code hides the operator section and drops the operator
 * list until refreshView is called again. The caller reads the user's choices through the getters
 * and wires submission through the submit button, whose click goes to the inherited mClickHandler.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SNominal;
import id.co.raltatec.android.sdk.core.model.SOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop up page for performing a cash out transaction
 */
public class CashOutDialogFragment extends BaseDialogFragment implements AdapterView.OnItemSelectedListener{
	/**
	 * Used both as the log tag and as the fragment tag passed to show in showDialog.
	 */
	public static final String KTag = "CashOutDialogFragment";
	
	/**
	 * Arguments key under which newInstance stores the country code list and onCreate reads it
	 * back.
	 */
	private static final String mCountryCodeListKey = "id.co.raltatec.android.sdk.ui.dialogfragment.country_code_list";
	/**
	 * Resolved by name through ViewUtil once per class and put into the arguments by newInstance
	 * under the layout_resource key.
	 */
	private static final int mPopupCashOutOperatorId = ViewUtil.getLayoutId("popup_cashout_operator");
	
	/*
	 * UI elements
	 */
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
	private final int mBtnSubmitId = ViewUtil.getId("btnCashOutSubmit");
	private final int mSpinnerCountryCodeId = ViewUtil.getId("spinnerCountryCode");
	private final int mEdtPhoneNumberId = ViewUtil.getId("edtEnterPhoneNumber");
	private final int mSpinnerOperatorChoiceId = ViewUtil.getId("spinnerOperatorChoice");
	private final int mSpinnerAmountChoiceId = ViewUtil.getId("spinnerAmountChoice");
	private final int mLlOperatorsId = ViewUtil.getId("llOperators");
	private Button btnSubmit;
	private ImageView mImgPlatform;
	private Spinner mSpinnerCountryCode;
	private EditText mEdtPhoneNumber;
	private Spinner mSpinnerOperatorChoice;
	private Spinner mSpinnerAmountChoice;
	private LinearLayout mLlOperators;
	
	
	/**
	 * mCountryCodeList is read once from the arguments. mOperatorList is assigned only by
	 * refreshView, and only with a non-empty list, and is cleared when a country is picked. So
	 * whenever it is non-null it has at least one element.
	 */
	private List<String> mCountryCodeList;
	private List<SOperator> mOperatorList;
	
	
	/**
	 * Creates a new instance
	 * @param aCountryCodeList	List of country code
	 * @return	{@link CashOutDialogFragment} instance
	 */
	public static CashOutDialogFragment newInstance(ArrayList<String> aCountryCodeList) {
		// Values go into the arguments Bundle rather than fields, so the framework restores them
		// when it recreates the fragment.
		CashOutDialogFragment frag = new CashOutDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mPopupCashOutOperatorId);
		args.putStringArrayList(mCountryCodeListKey, aCountryCodeList);
		frag.setArguments(args);
		return frag;
	}	
	

	/**
	 * Refresh UI of the page with the given operator list
	 * @param aOperatorList	List of {@link SOperator} to populate
	 */
	public void refreshView(List<SOperator> aOperatorList) {
		// Must run after onCreateView, because it uses the spinners and the operator layout
		// directly. The operator list is kept, so later selections and getOperator can index into
		// it.
		NLog.d(KTag, "refreshView() Called");
		if (aOperatorList != null && aOperatorList.size() > 0) {
			mOperatorList = aOperatorList;
			//Get operator list
			ArrayAdapter<SOperator> oprAdapter = new ArrayAdapter<SOperator>(getActivity(),
								android.R.layout.simple_spinner_item, mOperatorList);
			oprAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerOperatorChoice.setAdapter(oprAdapter);
			mSpinnerOperatorChoice.setSelection(0);
			//Get nominal list of first operator
			List<SNominal> nominals = mOperatorList.get(0).getNominals();
			if (nominals != null && nominals.size() > 0) {
				ArrayAdapter<SNominal> nominalAdapter = new ArrayAdapter<SNominal>(getActivity(), 
				    				android.R.layout.simple_spinner_item, nominals);
				nominalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerAmountChoice.setAdapter(nominalAdapter);
				mSpinnerAmountChoice.setSelection(0);
			}
			else {
				// Clearing the adapter keeps a previous operator's amounts from staying visible
				// when this operator has none.
				mSpinnerAmountChoice.setAdapter(null);
			}
			
			mLlOperators.setVisibility(View.VISIBLE);
		}
		else {
			// A null or empty list only hides the section. Any earlier mOperatorList is left in
			// place.
			mLlOperators.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Get country code as parameters, if applicable
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCountryCodeList = bundle.getStringArrayList(mCountryCodeListKey);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		//Setup UI elements
		btnSubmit = (Button) mView.findViewById(mBtnSubmitId);
		mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
		mSpinnerCountryCode = (Spinner) mView.findViewById(mSpinnerCountryCodeId);
		mSpinnerCountryCode.setOnItemSelectedListener(this);
		mSpinnerOperatorChoice = (Spinner) mView.findViewById(mSpinnerOperatorChoiceId);
		mSpinnerOperatorChoice.setOnItemSelectedListener(this);
		mSpinnerAmountChoice = (Spinner) mView.findViewById(mSpinnerAmountChoiceId);
		mEdtPhoneNumber = (EditText) mView.findViewById(mEdtPhoneNumberId);
		mLlOperators = (LinearLayout) mView.findViewById(mLlOperatorsId);
		//Setup listener
		setGameLogo(mImgPlatform);
		btnSubmit.setOnClickListener(mClickHandler);
		//Populate lists
		if (mCountryCodeList != null) {
			ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), 
								android.R.layout.simple_spinner_item, mCountryCodeList);
			countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerCountryCode.setAdapter(countryAdapter);
			mSpinnerCountryCode.setSelection(0);
		}		
		// Non-null here only if refreshView already ran on this instance. Because that list is
		// then non-empty, get(0) below cannot go out of range.
		if (mOperatorList != null) {
			//Get operator list
			ArrayAdapter<SOperator> oprAdapter = new ArrayAdapter<SOperator>(getActivity(),
								android.R.layout.simple_spinner_item, mOperatorList);
			oprAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerOperatorChoice.setAdapter(oprAdapter);
			mSpinnerOperatorChoice.setSelection(0);
			//Get nominal list of first operator
			List<SNominal> nominals = mOperatorList.get(0).getNominals();
			if (nominals != null && nominals.size() > 0) {
				ArrayAdapter<SNominal> nominalAdapter = new ArrayAdapter<SNominal>(getActivity(), 
								android.R.layout.simple_spinner_item, nominals);
				nominalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerAmountChoice.setAdapter(nominalAdapter);
				mSpinnerAmountChoice.setSelection(0);
			}
		}
		else {
			mLlOperators.setVisibility(View.GONE);
		}
		
		return mView;
	}
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
		NLog.d(KTag, "onItemSelected, position: " + position + ", id: " + rowId);
		// A new country makes the loaded operators stale. The section is hidden and the list
		// dropped, so getOperator and getNominal return null until refreshView supplies operators
		// again.
		if (parent == mSpinnerCountryCode) {
			NLog.d(KTag, "mSpinnerCountryCode");
			mLlOperators.setVisibility(View.GONE);
			mOperatorList = null;
		}
		else if (parent == mSpinnerOperatorChoice) {
			NLog.d(KTag, "mSpinnerOperatorChoice");
			// The position indexes mOperatorList directly, because the operator adapter was built
			// from that same list. For example, selecting position 2 loads the nominals of the
			// third operator.
			if (position >= 0 && mOperatorList != null) {
				//Get nominal list of selected operator
				List<SNominal> nominals = mOperatorList.get(position).getNominals();
				if (nominals != null && nominals.size() > 0) {
					ArrayAdapter<SNominal> nominalAdapter = new ArrayAdapter<SNominal>(getActivity(), 
									android.R.layout.simple_spinner_item, nominals);
					nominalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mSpinnerAmountChoice.setAdapter(nominalAdapter);
					mSpinnerAmountChoice.setSelection(0);
				}
				else {
					mSpinnerAmountChoice.setAdapter(null);
				}
			}
		}
		else if (parent == mSpinnerAmountChoice) {
			NLog.d(KTag, "mSpinnerAmountChoice");
		}
	}


	/**
	 * Only logs. Losing a selection changes no state.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		NLog.d(KTag, "onNothingSelected");
		if (parent == mSpinnerCountryCode) {
			NLog.d(KTag, "mSpinnerCountryCode");
		}
		else if (parent == mSpinnerOperatorChoice) {
			NLog.d(KTag, "mSpinnerOperatorChoice");
		}
		else if (parent == mSpinnerAmountChoice) {
			NLog.d(KTag, "mSpinnerAmountChoice");
		}
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		NLog.d(KTag, "onCancel");
		super.onCancel(dialog);
		// The listener comes from the base class and may be unset, hence the null check before
		// reporting the cancel as a dismiss.
		if (mListener != null) {
			mListener.onDismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		NLog.d(KTag, "onDestroy");
		// Drops the view references so the destroyed views are not held by this fragment.
		mLlOperators = null;
		btnSubmit = null;
		mImgPlatform = null;
		mSpinnerCountryCode = null;
		mSpinnerOperatorChoice = null;
		mSpinnerAmountChoice = null;
		mEdtPhoneNumber = null;
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		NLog.d(KTag, "onDestroyView");
		// When the instance is retained, clearing the dismiss message stops the dialog being torn
		// down from sending its dismiss callback to this fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	
	/**
	 * Show the dialog of the page
	 * @param aFrgMgr	{@link FragmentManager}
	 */
	public void showDialog(FragmentManager aFrgMgr) {
		NLog.d(KTag, "showDialog() Called");
		show(aFrgMgr, KTag);
	}
	
	
	/**
	 * Get phone number entered by user
	 * @return	Phone number string
	 */
	public String getPhoneNumber() {
		return mEdtPhoneNumber.getText().toString();
	}
	/**
	 * Get phone country/dialing code selected by user
	 * @return	Phone country/dialing code string
	 */
	public String getDialingCode() {
		// Needs a selected country code. With an empty or missing country list getSelectedItem
		// returns null and the toString call fails.
		return mSpinnerCountryCode.getSelectedItem().toString();
	}
	/**
	 * Get {@link SOperator} instance selected by user
	 * @return	{@link SOperator} instance
	 */
	public SOperator getOperator() {
		// Returns null after a country change or before any operators were loaded, even if the
		// spinner still shows an item.
		return mOperatorList == null ? null : (SOperator) mSpinnerOperatorChoice.getSelectedItem();
	}
	/**
	 * Get {@link SNominal} instance selected by user
	 * @return	{@link SNominal} instance
	 */
	public SNominal getNominal() {
		SOperator selectedOperator = getOperator();
		// Null when no operator is available. It can also be null when the chosen operator has no
		// nominals, since the amount adapter is then cleared.
		return selectedOperator == null ? null : (SNominal) (mSpinnerAmountChoice.getSelectedItem());
	}
	
	
	/**
	 * Get submit button (for adding click handler call backs)
	 * @return	Submit button
	 */
	public Button getSubmitButton() {
		// Null before onCreateView has run and after onDestroy.
		return btnSubmit;
	}
}
