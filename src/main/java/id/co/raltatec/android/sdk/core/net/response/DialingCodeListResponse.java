/*
 * Reply listing dialing codes as strings under the key dialing_codes, read-only after Gson fills
 * it.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DialingCodeListResponse extends MgBaseResponse
{
	@SerializedName("dialing_codes")
	private List<String> mDialingCodeList;

	public List<String> getDialingCodeList()
	{
		return mDialingCodeList;
	}
}
