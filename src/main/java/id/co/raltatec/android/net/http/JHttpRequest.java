package id.co.raltatec.android.net.http;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that JHttpTaskManager sends: its URL, method, body and additional headers.
 */
public class JHttpRequest {
	final String mUrl;
	final String mMethod;
	final byte[] mBody;
	/**
	 * Handed out live: entries put through AdditionalHeaders() before the request is sent are sent
	 * with it.
	 */
	private final Map<String, String> mAdditionalHeaders = new HashMap<String, String>();

	protected JHttpRequest(String aUrl, String aMethod, byte[] aBody) {
		mUrl = aUrl;
		mMethod = aMethod;
		// The array is kept as given, so changes to it before sending change what is sent.
		mBody = aBody;
	}

	/** Headers sent with the request, beside those the connection sets itself. */
	public Map<String, String> AdditionalHeaders() {
		return mAdditionalHeaders;
	}
}
