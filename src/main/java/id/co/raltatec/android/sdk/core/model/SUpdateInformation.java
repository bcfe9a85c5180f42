/*
 * Carries the details of an available client update as Gson maps them from JSON, with plain
 * getters and setters and no logic of its own.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class SUpdateInformation
{
	/**
	 * Platform codes 1 through 4, shared as public constants.
	 */
	public static final short EPlatformAndroid	= 1;
	public static final short EPlatformIos		= 2;
	public static final short EPlatformBb		= 3;
	public static final short EPlatformSymbian	= 4;

	@SerializedName("version")
	private int mVersionCode;

	@SerializedName("description")
	private String mDescription;

	@SerializedName("required")
	private boolean mRequired;

	/**
	 * Filled from the JSON key file_path, even though the accessors call it a URL.
	 */
	@SerializedName("file_path")
	private String mUrl;

	/**
	 * Size and checksum come from file_size and file_checksum and are kept as received, with no
	 * verification here.
	 */
	@SerializedName("file_size")
	private long mSize;

	@SerializedName("file_checksum")
	private String mChecksum;

	/**
	 * Filled from the JSON key updated and stored as a long.
	 */
	@SerializedName("updated")
	private long mTimestamp;

	public int getVersionCode()
	{
		return mVersionCode;
	}

	public void setVersionCode(int aVersionCode)
	{
		mVersionCode = aVersionCode;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String aDescription)
	{
		mDescription = aDescription;
	}

	public boolean isRequired()
	{
		return mRequired;
	}

	public void setRequired(boolean aRequired)
	{
		mRequired = aRequired;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public long getSize()
	{
		return mSize;
	}

	public void setSize(long aSize)
	{
		mSize = aSize;
	}

	public void setUrl(String aUrl)
	{
		mUrl = aUrl;
	}

	public String getChecksum()
	{
		return mChecksum;
	}

	public void setChecksum(String aChecksum)
	{
		mChecksum = aChecksum;
	}

	public long getTimestamp()
	{
		return mTimestamp;
	}

	public void setTimestamp(long aTimestamp)
	{
		mTimestamp = aTimestamp;
	}
}
