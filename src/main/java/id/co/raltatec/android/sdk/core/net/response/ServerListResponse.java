/*
 * Server-list reply whose servers object holds the last used server, a recommended server and a
 * list of others, each exposed through its own getter.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SGameServer;

import java.util.List;

public class ServerListResponse extends MgBaseResponse
{
// ========================================================
//
// Variables Area
//
// ========================================================
	@SerializedName("servers")
	private ServerList mServers;

// ========================================================
//
// Getters and Setters
//
// ========================================================
	public SGameServer getLastUsed()
	{
		// Each getter dereferences mServers, so the reply must contain the servers key.
		return mServers.mLastUsed;
	}

	public SGameServer getRecommended()
	{
		return mServers.mRecommended;
	}

	public List<SGameServer> getOthers()
	{
		return mServers.mOthers;
	}


	/**
	 * Mirrors the nested servers object with the keys last, recommended and list.
	 */
	private class ServerList
	{
		@SerializedName("last")
		private SGameServer mLastUsed;

		@SerializedName("recommended")
		private SGameServer mRecommended;

		@SerializedName("list")
		private List<SGameServer> mOthers;
	}

}
