package id.co.raltatec.android.net.http;

/**
 * The answer to a JHttpRequest. A request that got no answer has the status code -1 and empty content.
 */
public class JHttpResponse {
	private final int mStatusCode;
	private final byte[] mContent;
	private final String mContentType;

	JHttpResponse(int aStatusCode, byte[] aContent, String aContentType) {
		mStatusCode = aStatusCode;
		// After a request that got no answer, the content is an empty array, not null, and
		// ContentType() is null.
		mContent = aContent;
		mContentType = aContentType;
	}

	public int StatusCode() {
		return mStatusCode;
	}

	public byte[] Content() {
		return mContent;
	}

	public String ContentType() {
		return mContentType;
	}
}
