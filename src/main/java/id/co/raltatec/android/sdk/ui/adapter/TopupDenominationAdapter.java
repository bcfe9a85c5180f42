/*
 * Binds top-up denominations to rows showing a pack name, a description and a price. The price
 * text comes from the denomination itself, formatted for the device's current locale.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.text.DecimalFormat;
import java.util.List;

public class TopupDenominationAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<STopUpDenomination> mListItem;

	private int layoutId;
	private int txtPackNameId;
	private int txtPackDescriptionId;
	private int txtPriceId;
	private DecimalFormat currencyFormat;
	
	public TopupDenominationAdapter(Context context, List<STopUpDenomination> aItems ) { 
		mContext = context;
		mListItem = aItems;

		this.layoutId = ViewUtil.getLayoutId( "item_topup_denomination" );
		this.txtPackNameId = ViewUtil.getId( "txtDenominationPackName" );
		this.txtPackDescriptionId = ViewUtil.getId( "txtDenominationPackDesc" );
		this.txtPriceId = ViewUtil.getId( "txtDenominationPrice" );
		
		// The cast assumes the locale's number format is a DecimalFormat. With at most two
		// fraction digits, 1234.567 formats as "1,234.57" in an English locale.
		currencyFormat = (DecimalFormat) DecimalFormat.getInstance( mContext.getResources().getConfiguration().locale );
        currencyFormat.setMaximumFractionDigits( 2 );
	}
	
	private class SViewHolder {
		TextView txtPackName;
		TextView txtPackDescription;
		TextView txtPrice;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		STopUpDenomination denomination = getItem(position);
		
		LayoutInflater mInflater = (LayoutInflater) mContext
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SViewHolder vh;
	    if ( convertView == null ) {
	        convertView = mInflater.inflate( layoutId, null );
	        vh = new SViewHolder();
	        vh.txtPackName = (TextView) convertView.findViewById( txtPackNameId );
	        vh.txtPackDescription = (TextView) convertView.findViewById( txtPackDescriptionId );
	        vh.txtPrice = (TextView) convertView.findViewById( txtPriceId );
	        convertView.setTag( vh );
	    } else {
	    	vh = (SViewHolder)convertView.getTag();
	    }
		
	    vh.txtPackName.setText( denomination.getItem() );
	    vh.txtPackDescription.setText( denomination.getItem() );
	    // The locale is read from the resource configuration at each bind, so a locale change
	    // appears the next time a row is bound.
	    vh.txtPrice.setText( denomination.toDenominationString( mContext.getResources().getConfiguration().locale ) );

	    return convertView;
	}
	
	@Override
	public int getCount() {
		return mListItem.size();
	}
	
	@Override
	public STopUpDenomination getItem(int pos) {
		return mListItem.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// The id is the row position, so it does not follow an item when the list changes.
		return pos;
	}
	
	/**
	 * Empties the caller's list itself; the view refreshes only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void clear(){
		this.mListItem.clear();
	}

}
