package id.co.raltatec.android.net.http;

/**
 * Told by JHttpTaskManager, on its worker thread, how the task at an index fares.
 */
public interface MHttpTaskManagerListener {
	public void OnCancelled(JHttpTaskManager aManager, int aIndex);

	public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse);

	/**
	 * aPercentage is above 0 and up to 100, once per 4096-byte piece of the body.
	 */
	public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage);
}
