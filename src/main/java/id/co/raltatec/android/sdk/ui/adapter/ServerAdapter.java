/*
 * Binds game servers to rows showing the number, the name and a status icon. A server under
 * maintenance gets the off icon and its row is disabled, so it cannot be picked from the list.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameServer;

import java.util.List;

public class ServerAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<SGameServer> mListItem;
	
	private class SViewHolder {
		TextView no;
		TextView name;
		ImageView status;
	}
	
	private int layoutId;
	private int serverNoId;
	private int serverNameId;
	private int serverStatusId;
	private int imageStatusOnId;
	private int imageStatusOffId;
	
	public ServerAdapter(Context context, List<SGameServer> aItems) { 
		mContext = context;
		mListItem = aItems;
		
		// Layout, view and drawable ids are resolved by name once for each adapter instance.
		layoutId = ViewUtil.getLayoutId( "item_server" );
		serverNoId = ViewUtil.getId("txtServerNumber");
		serverNameId = ViewUtil.getId( "txtServer" );
		serverStatusId = ViewUtil.getId( "imgStatus" );
		imageStatusOnId = ViewUtil.getDrawableId( "ic_server_on" );
		imageStatusOffId = ViewUtil.getDrawableId( "ic_server_off" );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SGameServer server = getItem(position);
		
		LayoutInflater mInflater = (LayoutInflater) mContext
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SViewHolder vh;
	    if (convertView == null) {
	        convertView = mInflater.inflate( layoutId, null );
	        vh = new SViewHolder();
	        vh.no = (TextView) convertView.findViewById( serverNoId );
	        vh.name = (TextView) convertView.findViewById( serverNameId );
	        vh.status = (ImageView) convertView.findViewById( serverStatusId );
	        convertView.setTag( vh );
	    } else {
	    	vh = (SViewHolder)convertView.getTag();
	    }
		
        // Concatenating with "" turns the number into decimal text, so 12 becomes "12"; passing an
        // int to setText would be read as a resource id. A null name is shown as empty text.
        vh.no.setText( ""+server.getNumber() );
        vh.name.setText( server.getName() == null ? "" : server.getName() );
 
		if( server.isUnderMaintenance() == false ) {
			vh.status.setImageResource( imageStatusOnId );
        } else {
        	vh.status.setImageResource( imageStatusOffId );
        }

	    return convertView;
	}
	
	/**
	 * A disabled row cannot be clicked or selected. For example, a server whose isUnderMaintenance
	 * is true returns false here.
	 */
	@Override
	public boolean isEnabled(int position) { 
		SGameServer server = mListItem.get( position );
		return !server.isUnderMaintenance(); 
    }
	
	@Override
	public int getCount() {
		return mListItem.size();
	}
	
	@Override
	public SGameServer getItem(int pos) {
		return mListItem.get(pos);
	}
	
	/**
	 * Uses the server's own id rather than the row position, so ids stay with servers when the
	 * list is reordered.
	 */
	@Override
	public long getItemId(int pos) {
		return mListItem.get( pos ).getId();
	}
}
