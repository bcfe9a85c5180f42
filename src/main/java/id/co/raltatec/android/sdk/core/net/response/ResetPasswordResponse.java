/*
 * Password-reset reply whose only payload is the address in the JSON key url.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse extends MgBaseResponse
{
	@SerializedName("url")
	private String mUrl;

	public void setUrl(String aUrl)
	{
		mUrl = aUrl;
	}

	public String getUrl()
	{
		return mUrl;
	}
}
