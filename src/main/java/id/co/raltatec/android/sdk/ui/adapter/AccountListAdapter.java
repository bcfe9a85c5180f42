/*
 * Binds a list of saved accounts to rows that show the username, the game name and a formatted
 * timestamp. Each row's view holder is also its click listener: a tap on the remove button asks
 * the listener to delete that account, and a tap elsewhere on the row asks it to log in with it.
 * The adapter keeps the caller's list itself, so clear empties that same list.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<SAccount> mListItem;
	/**
	 * SViewHolder.onClick invokes these without a null check, so a listener must be set through
	 * setAccountListAdapterListener before any row is clicked.
	 */
	public interface AccountListAdapterListener {
		public void doLoginAccount( SAccount aSelectedAccount );
		public void doDeleteAccount( AccountListAdapter aAdapter, SAccount aSelectedAccount );
	}
	private AccountListAdapterListener mListener;
	
	private int layoutId;
	private int txtAccountUsernameId;
	private int txtAccountGameNameId;
	private int txtTimestampId;
	private int btnRemoveAccountId;
	
	public AccountListAdapter(Context context, List<SAccount> aItems ) { 
		mContext = context;
		mListItem = aItems;
		
		this.layoutId = ViewUtil.getLayoutId( "item_account" );
		this.txtAccountUsernameId = ViewUtil.getId( "txtAccountUsername" );
		this.txtAccountGameNameId = ViewUtil.getId( "txtAccountGameName" );
		this.txtTimestampId = ViewUtil.getId( "txtTimestamp" );
		this.btnRemoveAccountId = ViewUtil.getId( "btnRemoveAccount" );
	}
	
	/**
	 * There is one holder per inflated row. acc is reassigned on every bind, so a recycled row
	 * reports the account it currently shows.
	 */
	private class SViewHolder implements View.OnClickListener {
		
		public SAccount acc;
		TextView txtAccountUsername;
		TextView txtAccountGameName;
		TextView txtTimestamp;
		FrameLayout btnRemoveAccount;

		@Override
		public void onClick(View aView) {
			NLog.d( "SViewHolder", "username: " + acc.getUsername() );
			// Clicks are told apart by view identity, because the same holder listens on both the
			// remove button and the whole row.
			if( aView == btnRemoveAccount ) {
				NLog.d( "SViewHolder", acc.getUsername() + " is going to be removed!" );
				mListener.doDeleteAccount( AccountListAdapter.this, acc );
			} else {
				NLog.d( "SViewHolder", "going to log in with username " + acc.getUsername() + "!" );
				mListener.doLoginAccount( acc );
			}
		}

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SAccount account = getItem(position);
		
		LayoutInflater mInflater = (LayoutInflater) mContext
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SViewHolder vh;
	    if (convertView == null) {
	        convertView = mInflater.inflate( layoutId, null );
	        vh = new SViewHolder();
	        vh.txtAccountUsername = (TextView) convertView.findViewById( txtAccountUsernameId );
	        vh.txtAccountGameName = (TextView) convertView.findViewById( txtAccountGameNameId );
	        vh.txtTimestamp = (TextView) convertView.findViewById( txtTimestampId );
	        vh.btnRemoveAccount = (FrameLayout) convertView.findViewById( btnRemoveAccountId );
	        // The button listener is set once at inflation because the button keeps this holder
	        // for its lifetime. The row listener below is reapplied on every bind.
	        vh.btnRemoveAccount.setOnClickListener( vh );
	        convertView.setTag( vh );
	    } else {
	    	vh = (SViewHolder)convertView.getTag();
	    }

	    vh.acc = account;
		vh.txtAccountUsername.setText( account.getUsername() );
        vh.txtAccountGameName.setText( account.getGameName() );
        // The pattern uses the default locale and reads getTimestamp as epoch milliseconds. For
        // example, 5 March at 14:07 local time shows as "March 5, 14:07" in an English locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "MMMM d, HH:mm");
        vh.txtTimestamp.setText( dateFormat.format( new Date( account.getTimestamp() ) ) );
        convertView.setOnClickListener( vh );
 
	    return convertView;
	}
	
	@Override
	public int getCount() {
		return mListItem.size();
	}
	
	@Override
	public SAccount getItem(int pos) {
		return mListItem.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Empties the caller's list without calling notifyDataSetChanged, so the caller must refresh
	 * the view itself.
	 */
	public void clear(){
		this.mListItem.clear();
	}

	public void setAccountListAdapterListener( AccountListAdapterListener aListener ) {
		mListener = aListener;
	}
}
