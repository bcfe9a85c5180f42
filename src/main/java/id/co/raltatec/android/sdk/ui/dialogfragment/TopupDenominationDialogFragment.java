/*
 * Shows a grid of top-up denominations with a back button, inside a dialog whose layout id is
 * passed in the fragment arguments. The caller hands over the grid adapter and the item click
 * listener through the setters before the view is built, and onCreateView attaches them to the
 * grid. The back button reports to the inherited mListener instead of dismissing directly. The
 * dialog height follows adjustHeightSize, and onDestroy drops every reference the fragment holds.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;

public class TopupDenominationDialogFragment extends BaseDialogFragment
{
	public static final String KTag = "TopupDenominationDialogFragment";
	private static final int mTopupDenominationLayoutId = ViewUtil.getLayoutId("popup_topup_denomination");
	private static final int mGvNominalId = ViewUtil.getId("gvNominal");
	private static final int mBtnDenominationBackId = ViewUtil.getId("btnBack");

	private GridView mGvDenomination;
	private Button mBtnDenominationBack;
	private TopupDenominationAdapter mAdapter;
	private AdapterView.OnItemClickListener mItemClickHandler;
	
	public static TopupDenominationDialogFragment newInstance()
	{
		TopupDenominationDialogFragment lFragment = new TopupDenominationDialogFragment();

		Bundle lArgs = new Bundle();
		// The layout id is stored under the same layout_resource key that the other dialog
		// fragments in this package use.
		lArgs.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mTopupDenominationLayoutId);		
		lFragment.setArguments(lArgs);
		
		return lFragment;
	}
	
	@Override
	protected int adjustHeightSize(int aWidth)
	{
		// do not set the height to the same as width if the device display resolution is smaller than width 
		// (which means portrait phones)
		Point displayRes = NAppUtils.GetDisplayResolution(getActivity());
		// Uses the width as the height, which gives a square dialog, unless the display is shorter
		// than that width. For example, a width of 800 on a display 480 tall yields WRAP_CONTENT,
		// while a width of 600 on a display 1280 tall yields 600.
		return (displayRes.y < aWidth) ? WindowManager.LayoutParams.WRAP_CONTENT : aWidth;
	}
	
	@Override
	public void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);

		// mView is read only after the base onCreateView call above, so that call must come first.
		mGvDenomination = (GridView) mView.findViewById(mGvNominalId);
		mBtnDenominationBack = (Button) mView.findViewById(mBtnDenominationBackId);

		// The adapter and listener are whatever the setters stored before this point; if a setter
		// was never called, null is passed to the grid.
		mGvDenomination.setAdapter(mAdapter);
		mGvDenomination.setOnItemClickListener(mItemClickHandler);

		mBtnDenominationBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mListener.onDismiss();
			}
		});

		return mView;
	}
	
	@Override
	public void onDestroy()
	{
		// After destruction the adapter and listener are gone, so they must be set again before a
		// new view is built.
		mGvDenomination = null;
		mBtnDenominationBack = null;
		mAdapter = null;
		mItemClickHandler = null;
		
		super.onDestroy();
	}

	/**
	 * Takes effect only on the next onCreateView; calling it after the grid exists leaves that
	 * grid unchanged.
	 */
	public void setGvDenominationAdapter(TopupDenominationAdapter aAdapter)
	{
		// simpan adapter jika denomination GridView belum dibuat
		mAdapter = aAdapter;
	}

	public void setGvDenominationItemClickListener(AdapterView.OnItemClickListener clickHandler)
	{
		// simpan clickHandler jika denomination GridView belum dibuat // instantiate
		mItemClickHandler = clickHandler;
	}

	public void showDialog(FragmentManager aFrgMgr)
	{
		this.show(aFrgMgr, KTag);
	}
}
