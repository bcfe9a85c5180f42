/*
 * Express top-up reply that reads its error code from the key errorCode instead of the base
 * class's additional_error_code.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class TopupExpressResponse extends MgBaseResponse
{
// ========================================================
//
// Variables Area
//
// ========================================================
	@SerializedName("errorCode")
	private int mErrorCode;

// ========================================================
//
// Getters and Setters
//
// ========================================================
	@Override
	public int getErrorCode()
	{
		// The base setErrorCode writes the hidden base field, so it does not change this result.
		return mErrorCode;
	}
}
