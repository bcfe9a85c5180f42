/*
 * Describes one top-up payment channel from the platform's JSON. It also holds three in-memory
 * fields that the app sets later: a position, a ready flag and a loaded icon bitmap.
 */
package id.co.raltatec.android.sdk.core.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * A payment channel that the platform supports for top-up.
 */
public class SSupportedChannel
{
	@SerializedName("label")
	private String label;

	@SerializedName("type")
	private String type;

	@SerializedName("url")
	private String url;

	@SerializedName("icon_url")
	private String iconUrl;

	@SerializedName("priority")
	private int priority;

	/**
	 * transient keeps these out of Gson, so after parsing index is 0, ready is false and
	 * iconBitmap is null until the setters run.
	 */
	private transient int index;
	private transient boolean ready;
	private transient Bitmap iconBitmap;

	public String getLabel() { return label; }

	public String getType() { return type; }

	public String getUrl() { return url; }

	public String getIconUrl() { return iconUrl; }

	public int getPriority() { return priority; }

	public int getIndex() { return index; }

	public void setIndex(int aIndex) { index = aIndex; }

	public boolean isReady() { return ready; }

	public void setReady(boolean aReady) { ready = aReady; }

	public Bitmap getIconBitmap() { return iconBitmap; }

	public void setIconBitmap(Bitmap aIconBitmap) { iconBitmap = aIconBitmap; }
}
