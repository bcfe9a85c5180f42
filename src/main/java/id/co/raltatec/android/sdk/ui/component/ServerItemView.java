/*
 * Builds one tappable row for a game server. It inflates a row layout and fills in the server's
 * number, its name and an on or off icon that follows the maintenance flag. The row is then
 * wrapped in this frame, and the server object is stored as the frame's tag so one shared click
 * handler can tell which server was tapped.
 */
package id.co.raltatec.android.sdk.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameServer;

public class ServerItemView extends FrameLayout {
	public ServerItemView(Context aContext, SGameServer aServer, View.OnClickListener aClickHandler) {
		super(aContext);
		int layoutId = ViewUtil.getLayoutId("item_server");
		int txtNumberServerViewId = ViewUtil.getId("txtServerNumber");
		int txtServerNameViewId = ViewUtil.getId("txtServer");
		int imgServerStatusViewId = ViewUtil.getId("imgStatus");
		int imgServerStatusOnId = ViewUtil.getDrawableId("ic_server_on");
		int imgServerStatusOffId = ViewUtil.getDrawableId("ic_server_off");

		// The row is inflated with attachToRoot false and added as a child only at the end, after
		// its fields are filled.
		LinearLayout itemView = (LinearLayout)LayoutInflater.from(aContext).inflate(layoutId, this, false);
		TextView txtServerNo = (TextView)itemView.findViewById(txtNumberServerViewId);
		TextView txtServerName = (TextView)itemView.findViewById(txtServerNameViewId);
		ImageView imgServerStatus = (ImageView)itemView.findViewById(imgServerStatusViewId);
		
		// Appending an empty string turns the int into text, because setText(int) would treat the
		// number as a resource id.
		txtServerNo.setText(aServer.getNumber() + "");
		// A null name is shown as an empty label.
		txtServerName.setText(aServer.getName() == null ? "" : aServer.getName());
		// A server under maintenance gets the off icon, and the frame is disabled. A disabled view
		// does not deliver clicks, so that row cannot be chosen.
		if(aServer.isUnderMaintenance() == false) {
			imgServerStatus.setImageResource(imgServerStatusOnId);
			setEnabled(true);
		} else {
			imgServerStatus.setImageResource(imgServerStatusOffId);
			setEnabled(false);
		}

		// The click handler gets this frame as its View, so getTag() on it gives back the
		// SGameServer.
		this.setTag(aServer);

		this.setOnClickListener(aClickHandler);
		this.addView(itemView);
	}
}
