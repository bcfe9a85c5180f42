/*
 * Top-up start reply carrying a transaction id and a url value that is either a plain string or an
 * object with url and post members. getUrl extracts the address from either form. getPostData
 * collects the post members into an ordered map, and getFormUrlEncodedPostData joins that map into
 * a form body.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TopupInitResponse extends MgBaseResponse
{
// ========================================================
//
// Variables Area
//
// ========================================================
	@SerializedName("txn_id")
	private String mTxnId;

	/**
	 * Kept as a raw JsonElement because its shape varies.
	 */
	@SerializedName("url")
	private JsonElement mUrlObject;

// ========================================================
//
// Getters and Setters
//
// ========================================================
	public void setTxnId(String aTxnId)
	{
		mTxnId = aTxnId;
	}

	public String getTxnId()
	{
		return mTxnId;
	}

	public String getUrl()
	{
		if (mUrlObject != null)
		{
			/**
			 * Two types of url response. 
			 * 1. As normal url string 
			 * 2. As string representation of a map object 
			 * eg {"url": "url", "post": { "key": "value", "key2": "value2" }
			 */
			if (mUrlObject.isJsonPrimitive())
			{
				return mUrlObject.getAsString();
			}
			else
			{
				// An object without a url member yields null.
				JsonObject jobject = mUrlObject.getAsJsonObject();
				if (jobject.has("url"))
				{
					return jobject.get("url").getAsString();
				}
				else
				{
					return null;
				}
			}
		}
		return null;
	}

	public HashMap<String, String> getPostData()
	{
		if (mUrlObject != null && mUrlObject.isJsonObject())
		{
			JsonObject urlObject = mUrlObject.getAsJsonObject();
			if (urlObject.has("post"))
			{
				// LinkedHashMap keeps the post fields in the order the JSON object lists them.
				HashMap<String, String> map = new LinkedHashMap<String, String>();
				JsonObject postObject = urlObject.getAsJsonObject("post");

				if (postObject != null)
				{
					for (Map.Entry<String, JsonElement> entry : postObject.entrySet())
					{
						map.put(entry.getKey(), entry.getValue().getAsString());
					}
					return map;
				}
				else
				{
					return map;
				}
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	public String getFormUrlEncodedPostData()
	{
		try
		{
			// For post {"a": "x y", "b": "1"} this builds a=x+y&b=1. Only values are URL-encoded,
			// keys go in as they are, and any exception makes the method return null.
			HashMap<String, String> map = getPostData();
			if (map != null)
			{
				StringBuilder formData = new StringBuilder();
				boolean firstIteration = true;
				for (String key : map.keySet())
				{
					// Append diviser that is used to split form data.
					if (!firstIteration)
					{
						formData.append("&");
					}
					formData.append(key + "=" + URLEncoder.encode(map.get(key), "UTF-8"));
					firstIteration = false;
				}
				return formData.toString();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
}
