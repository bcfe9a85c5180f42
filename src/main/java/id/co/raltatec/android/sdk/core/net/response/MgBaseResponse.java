/*
 * Common base for every reply type here: Gson fills error, additional_error_code and message, and
 * subclasses add their own payload fields.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class MgBaseResponse
{
// ========================================================
//
// Variables Area
//
// ========================================================
	@SerializedName("error")
	private int mError;

	/**
	 * Filled from additional_error_code; a subclass may read its own key instead by overriding
	 * getErrorCode.
	 */
	@SerializedName("additional_error_code")
	private int mErrorCode;

	@SerializedName("message")
	private String mMessage;

// ========================================================
//
// Public Methods Area
//
// ========================================================

// --------------------------------------------------------
// MgBaseResponse
// --------------------------------------------------------
	public void setError(int aError)
	{
		mError = aError;
	}

	public void setError(String aError)
	{
		// Integer.valueOf throws NumberFormatException for null or non-numeric text, so callers of
		// this and the String setErrorCode must pass digits such as 401.
		mError = Integer.valueOf(aError);
	}

	public int getError()
	{
		return mError;
	}

	public void setErrorCode(int aErrorCode)
	{
		mErrorCode = aErrorCode;
	}

	public void setErrorCode(String aErrorCode)
	{
		mErrorCode = Integer.valueOf(aErrorCode);
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public void setMessage(String aMessage)
	{
		mMessage = aMessage;
	}

	public String getMessage()
	{
		return mMessage;
	}
}
