/*
 * Startup reply that Gson fills with branding, endpoint, top-up and support settings. The class
 * only exposes getters, so every value comes from the parsed JSON and stays as received.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class InitResponse extends MgBaseResponse
{
// ========================================================
//
// Variables Area
//
// ========================================================
	@SerializedName("url_logo")
	private String mUrlLogo;

	/**
	 * Smaller logo variant from url_logo_small, separate from url_logo.
	 */
	@SerializedName("url_logo_small")
	private String mUrlLogoSmall;
	
	@SerializedName("game_name")
	private String mGameName;

	@SerializedName("platform_name")
	private String mPlatformName;

	/**
	 * Filled from the JSON key key.
	 */
	@SerializedName("key")
	private String mKey;

	/**
	 * Domain and API address come from the keys domain and api as plain strings, with no
	 * validation here.
	 */
	@SerializedName("domain")
	private String mDomainName;

	@SerializedName("api")
	private String mApiAddress;

	/**
	 * Top-up page address from url_topup.
	 */
	@SerializedName("url_topup")
	private String mTopupPageUrl;

	@SerializedName("account_prefix")
	private String mAccountPrefix;
	
	/**
	 * The three support contact fields come from the keys starting with sup_ and are null when a
	 * key is absent.
	 */
	@SerializedName("sup_chat_id")
	private String mSupportChatId;
	
	@SerializedName("sup_email_address")
	private String mSupportEmailAddress;
	
	@SerializedName("sup_phone_number")
	private String mSupportPhoneNumber;

// ========================================================
//
// Getters and Setters
//
// ========================================================
	public String getUrlLogo()
	{
		return mUrlLogo;
	}

	public String getUrlLogoSmall()
	{
		return mUrlLogoSmall;
	}
	
	public String getGameName()
	{
		return mGameName;
	}

	public String getPlatformName()
	{
		return mPlatformName;
	}

	public String getKey()
	{
		return mKey;
	}

	public String getDomainName()
	{
		return mDomainName;
	}

	public String getApiAddress()
	{
		return mApiAddress;
	}

	public String getTopupPageUrl()
	{
		return mTopupPageUrl;
	}

	public String getAccountPrefix()
	{
		return mAccountPrefix;
	}

	public String getSupportChatId()
	{
		return mSupportChatId;
	}

	public String getSupportEmailAddress()
	{
		return mSupportEmailAddress;
	}
	
	public String getSupportPhoneNumber()
	{
		return mSupportPhoneNumber;
	}
}
