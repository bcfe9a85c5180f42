/*
 * Turns a raw response body into an instance of a given class with Gson. For a null body, an empty
 * body or malformed JSON it logs the problem and returns null instead of throwing.
 */
package id.co.raltatec.android.sdk.core.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NLog;

public final class MgSdkResponseParser
{
	private MgSdkResponseParser() {}
	
// ========================================================
//
// Variables Area
//
// ========================================================
	private static final String KTag = "MgSdkResponseParser";

// ========================================================
//
// Public Methods Area
//
// ========================================================

// --------------------------------------------------------
// MgSdkResponseParser
// --------------------------------------------------------
	public static <T> T ToResponse(byte[] aResponse, Class<T> aClass)
	{
		T parsedResponse = null;

		if (aResponse == null)
		{
			NLog.e(KTag, "aResponse=null");
		}
		else if (aResponse.length == 0)
		{
			NLog.e(KTag, "aResponse.length==0");
		}
		else
		{
			Gson gson = new Gson();
			try
			{
				// The bytes are decoded with the platform default charset before parsing.
				parsedResponse = gson.fromJson(new String(aResponse), aClass);
			}
			catch (JsonSyntaxException e)
			{
				// Only syntax errors are caught here, and parsedResponse stays null.
				NLog.e(KTag, e.getMessage());
			}
		}
		return parsedResponse;
	}
}
