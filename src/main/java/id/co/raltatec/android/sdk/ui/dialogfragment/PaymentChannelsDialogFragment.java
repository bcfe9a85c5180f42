/*
 * Shows a dialog with one payment-channel button per SSupportedChannel and reports the tapped
 * channel to a PaymentChannelsDialogFragmentListener. newInstance packs the layout id, SKU and
 * description into the arguments, onCreate reads them back, and onCreateView fills the button row
 * from the list given to setSupportedChannelList. The list and the listener are kept only in
 * fields, never in the arguments, so callers set both before showDialog; a fragment that reaches
 * onCreate without a list dismisses itself. Cancelling the dialog finishes the hosting activity.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;

import java.util.ArrayList;
import java.util.List;

public class PaymentChannelsDialogFragment extends BaseDialogFragment {
	// <---------- Define any private static final here ---------->
	public static interface PaymentChannelsDialogFragmentListener{
		/**
		 * Called from a channel button's click handler with the channel that button was built for.
		 */
		public void onChannelSelected(SSupportedChannel aChannel);
	}
	
	// public first, private last
	public static final String KTag = "PaymentChannelsDialogFragment";
	/**
	 * Argument keys; each value is written in newInstance and read back in onCreate.
	 */
	private static final String mPaymentChannelsKey = "id.co.raltatec.android.sdk.ui.dialogfragment.payment_channels";
	private static final String mSkuKey = "id.co.raltatec.android.sdk.ui.dialogfragment.sku";
	private static final String mDescriptionKey = "id.co.raltatec.android.sdk.ui.dialogfragment.description";
	
	/*
	 * Id Constants.
	 */
	private static final int mPopupPaymentLayoutId = 
			ViewUtil.getLayoutId("popup_payment_channel");
	
	/**
	 * Layout inflated once per channel by createNewChannelButton; the button, image and text ids
	 * below name views inside it.
	 */
	private static final int flSupportedChannelTemplateId = 
			ViewUtil.getLayoutId("item_payment_channel");
	private static final int flBtnPaymentChannelId 
		= ViewUtil.getId("btnPaymentChannel");
	private final int flChannelImageTemplateId 
		= ViewUtil.getId("imgPaymentChannel");
	private final int flChannelTextTemplateId 
		= ViewUtil.getId("txtPaymentChannel");
	
	private static final int dwWhiteBackgroundShape 
		= ViewUtil.getDrawableId("bg_topup_menu_google_wallet");
	private final int llSupportedChannelId
		= ViewUtil.getId("llSupportedChannel");
	
	private final int mTxtTopupDescriptionId
		= ViewUtil.getId("txtTopupDescription");
	
	private final int mImgPlatformId
		= ViewUtil.getId("imgPlatform");
	
	// <---------- Define any private non-static variables here ---------->
	private int mPaymentChannels;
	private LinearLayout mLlSupportedChannel;
	private ImageView mImgPlatform;
	private String mSku;
	private String mDescription;
	/**
	 * Set only through setSupportedChannelList. onCreate replaces a null with an empty list, and
	 * onDestroy clears it.
	 */
	private List<SSupportedChannel> mSupportedChannels;
	/**
	 * Each button click calls this listener with no null check, so it has to be set before the
	 * dialog is shown.
	 */
	private PaymentChannelsDialogFragmentListener mListener;
	
	// <---------- Define any public static methods here ---------->
	public static PaymentChannelsDialogFragment newInstance(int aPaymentChannels, String aSku, String aDescription){
		PaymentChannelsDialogFragment dialog = new PaymentChannelsDialogFragment();
		//Set parameters
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mPopupPaymentLayoutId);
		args.putInt(mPaymentChannelsKey, aPaymentChannels);
		args.putString(mSkuKey, aSku);
		args.putString(mDescriptionKey, aDescription);
		dialog.setArguments(args);
		return dialog;
	}
	
	// <---------- Implementation of Fragment methods ---------->
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if( bundle!=null ){
			mPaymentChannels = bundle.getInt(mPaymentChannelsKey);
			mSku = bundle.getString(mSkuKey);
			mDescription = bundle.getString(mDescriptionKey);
		}
		// The list never travels in the arguments, so a fragment that reaches onCreate before
		// setSupportedChannelList was called has nothing to show. The empty list keeps the size()
		// check and the loop in onCreateView working if that method still runs before the
		// dismissal takes effect.
		if( mSupportedChannels==null ){
			// restored by the system without its channels: the top-up screen fetches them and shows them anew
			mSupportedChannels = new ArrayList<SSupportedChannel>();
			dismissAllowingStateLoss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		
		//get text view
		TextView txtTopUpDescription = (TextView)mView.findViewById(mTxtTopupDescriptionId);
		// A null or empty description hides the label entirely instead of leaving a blank line.
		if(mDescription!=null && !mDescription.isEmpty()){
			txtTopUpDescription.setText(mDescription);
		} else {
			txtTopUpDescription.setVisibility(View.GONE);
		}
		
		//get platform logo
		mImgPlatform = (ImageView)mView.findViewById(mImgPlatformId);
		
		//get linear layout
		mLlSupportedChannel = (LinearLayout)mView.findViewById(llSupportedChannelId);
		// Clears whatever the layout file placed in the container, so only the buttons built below
		// remain.
		mLlSupportedChannel.removeAllViews();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mLlSupportedChannel.getLayoutParams();
		
		// More than two buttons are left-aligned and fewer are centred. Three channels give
		// Gravity.LEFT, while two give Gravity.CENTER_HORIZONTAL. The cast above assumes the
		// container's parent is a FrameLayout.
		if(mSupportedChannels.size() > 2){
			params.gravity = Gravity.LEFT;
		} else {
			params.gravity = Gravity.CENTER_HORIZONTAL;
		}
		mLlSupportedChannel.setLayoutParams(params);
		
		setGameLogo(mImgPlatform);
		
		for(SSupportedChannel channel : mSupportedChannels){
			FrameLayout fl = createNewChannelButton(channel);
			mLlSupportedChannel.addView(fl);
		}
			
		return mView;
	}


	/**
	 * Builds one channel button. It inflates the template with no parent, picks the icon, sets the
	 * label, then sizes and pads the inner btnPaymentChannel frame and attaches the click. It
	 * returns the outer inflated view, which onCreateView adds to the container.
	 */
	private FrameLayout createNewChannelButton(final SSupportedChannel channel){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout ll = (FrameLayout)inflater.inflate(flSupportedChannelTemplateId, null);
		FrameLayout fl = (FrameLayout)ll.findViewById(flBtnPaymentChannelId);
		// Screen density. The code below turns dp into pixels as (int)(dp * scale + 0.5f), which
		// rounds to the nearest pixel.
		float scale = getResources().getDisplayMetrics().density;
		
		//if bitmap is null, set image from default from string
		ImageView img = (ImageView)ll.findViewById(flChannelImageTemplateId);
		// Icon order: a bitmap supplied by the channel wins. Otherwise a channel of type "default"
		// uses the ic_google_long drawable, and any other type uses the drawable named "ic_" plus
		// the platform key.
		if(channel.getIconBitmap() == null){
			if(channel.getType().equals("default")){
				String imgName = "ic_google_long";
				
				int imageId = this.getResources().getIdentifier(imgName, "drawable", 
						getActivity().getApplicationContext().getPackageName());
				
				// getIdentifier returns 0 when no drawable has that name. The fallback then sets
				// the channel's bitmap, which this branch has already found to be null.
				if(imageId != 0) {
					img.setImageDrawable(getResources().getDrawable(imageId));
				} else {
					img.setImageBitmap(channel.getIconBitmap());
				}
			} else {
				String imgName = "ic_" + ManifestData.getPlatform(getActivity()).getKey();
				int imageId = this.getResources().getIdentifier(imgName, "drawable", 
						getActivity().getApplicationContext().getPackageName());
				NLog.d(KTag, "imgName: " + imgName + "\n, imageId: " + imageId );
				// When no platform drawable exists, the template's own image is kept. When one
				// does exist, it gets a 9dp bottom margin. At density 1.5 that is 14 px, since 9 *
				// 1.5 + 0.5 = 14.0.
				if(imageId != 0) {
					img.setImageDrawable(getResources().getDrawable(imageId));
					ViewGroup.MarginLayoutParams imgML = new ViewGroup.MarginLayoutParams( img.getLayoutParams() );
					imgML.setMargins(0, 0, 0, (int) (9 * scale + 0.5f));
					FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams( imgML );
					img.setLayoutParams( imgParams ); 
				}
			}
		} else {
			img.setImageBitmap(channel.getIconBitmap());
		}
		// every channel button names its channel under its image
		TextView tv = (TextView)ll.findViewById(flChannelTextTemplateId);
		tv.setText(channel.getLabel());
		tv.setVisibility(View.VISIBLE);
		
		// At density 1.5, 5dp gives (int)8.0 = 8 px and 10dp gives (int)15.5 = 15 px.
		int margin_5dp = (int) (5 * scale + 0.5f);
		int p10dp = (int) (10 * scale + 0.5f);
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams( fl.getLayoutParams() );
		marginParams.setMargins(margin_5dp, margin_5dp, margin_5dp, margin_5dp);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( marginParams ); 
		layoutParams.gravity = Gravity.NO_GRAVITY;
		// The button has a fixed size of 75dp by 125dp. At density 1.5 that is 113 by 188 px.
		layoutParams.height = (int) (75 * scale + 0.5f);
		layoutParams.width = (int) (125 * scale + 0.5f);
		fl.setLayoutParams( layoutParams ); 
		fl.setPadding(p10dp, p10dp, p10dp, p10dp);

		
		// Only the inner frame takes clicks. The channel captured here is the one passed to this
		// call, so each button reports its own channel.
		fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onChannelSelected(channel);
			}
		});
		
		
		
		return ll;
	}
	
	/**
	 * Cancelling closes the hosting activity rather than only the dialog, and super.onCancel is
	 * not called.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		getActivity().finish();
	}
	
	@Override
	public void onDestroy() {
		mSupportedChannels = null;
		super.onDestroy();
	}
	
	// <---------- Define your public methods here (including observers/callback) ---------->
	
	public void setSupportedChannelList(List<SSupportedChannel> aList){
		// Keeps the caller's list object itself, not a copy. It must be set before onCreate runs,
		// since a null list there dismisses the dialog.
		mSupportedChannels = aList;
	}
	
	public void setPaymentChannelsDialogFragmentListener(PaymentChannelsDialogFragmentListener aListener){
		mListener = aListener;
	}
	
	/**
	 * Adds the dialog under KTag, the tag a FragmentManager lookup can use to find it.
	 */
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

}
