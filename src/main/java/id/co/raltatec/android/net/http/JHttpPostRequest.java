package id.co.raltatec.android.net.http;

/**
 * A POST request carrying the given bytes as its body.
 */
public class JHttpPostRequest extends JHttpRequest {

	public JHttpPostRequest(String aUrl, byte[] aBody) {
		// A null body makes JHttpTaskManager send the request with no body at all.
		super(aUrl, "POST", aBody);
	}
}
