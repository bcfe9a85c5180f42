package id.co.raltatec.android.net.http;

import id.co.raltatec.android.common.NLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a request (package) per task index and sends it on its own worker threads, as many as it
 * is given, telling the listener of the progress of the body upload and of the answer.
 */
public class JHttpTaskManager {
	private static final String KTag = JHttpTaskManager.class.getSimpleName();
	/**
	 * The body is written in 4096-byte pieces so progress is reported per piece, e.g. 10000 bytes
	 * report 40.96, 81.92 and 100.
	 */
	private static final int KChunkSize = 4096;

	private final JHttpRequest[] mPckgs;
	private final ExecutorService mWorkers;
	private final MHttpTaskManagerListener mListener;

	public JHttpTaskManager(int aTaskCount, MHttpTaskManagerListener aListener) {
		// aTaskCount fixes both the slots (indexes 0 to aTaskCount-1) and the number of worker
		// threads; it must be at least 1.
		mPckgs = new JHttpRequest[aTaskCount];
		mWorkers = Executors.newFixedThreadPool(aTaskCount);
		mListener = aListener;
	}

	public void SetPckg(int aIndex, JHttpRequest aRequest) {
		mPckgs[aIndex] = aRequest;
	}

	/**
	 * Sends the package at aIndex on a worker thread; a task without a package is cancelled.
	 *
	 * @param aUseCaches whether the connection may use a cached answer
	 * @param aConnectTimeout connect timeout in milliseconds
	 * @param aReadTimeout read timeout in milliseconds
	 */
	public void Execute(final int aIndex, final boolean aUseCaches, final int aConnectTimeout, final int aReadTimeout) {
		// The package is read now, not when the worker runs, so a later SetPckg does not change a
		// task already queued.
		final JHttpRequest request = mPckgs[aIndex];
		mWorkers.execute(new Runnable() {
			@Override
			public void run() {
				if (null == request) {
					// Listener calls come on the worker thread, not the caller's.
					mListener.OnCancelled(JHttpTaskManager.this, aIndex);
				} else {
					mListener.OnComplete(JHttpTaskManager.this, aIndex,
							send(aIndex, request, aUseCaches, aConnectTimeout, aReadTimeout));
				}
			}
		});
	}

	private JHttpResponse send(int aIndex, JHttpRequest aRequest, boolean aUseCaches, int aConnectTimeout, int aReadTimeout) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(aRequest.mUrl).openConnection();
			connection.setUseCaches(aUseCaches);
			connection.setConnectTimeout(aConnectTimeout);
			connection.setReadTimeout(aReadTimeout);
			connection.setRequestMethod(aRequest.mMethod);
			for (Map.Entry<String, String> header : aRequest.AdditionalHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (null != aRequest.mBody) {
				connection.setDoOutput(true);
				// A fixed length lets the body stream out without being buffered whole, and sets
				// Content-Length to the body's size.
				connection.setFixedLengthStreamingMode(aRequest.mBody.length);
				try (OutputStream out = connection.getOutputStream()) {
					// An empty body sends nothing and reports no progress.
					for (int sent = 0; sent < aRequest.mBody.length; ) {
						int length = Math.min(KChunkSize, aRequest.mBody.length - sent);
						out.write(aRequest.mBody, sent, length);
						sent += length;
						// Progress is reported before the answer is read, so 100 means written,
						// not answered.
						mListener.OnProgress(this, aIndex, 100.0 * sent / aRequest.mBody.length);
					}
				}
			}
			int status = connection.getResponseCode();
			// A status of 400 or above has its body in the error stream; getInputStream throws for
			// those.
			InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// getErrorStream can be null when there is no body; the content then stays empty.
			if (null != in) {
				try (InputStream body = in) {
					body.transferTo(content);
				}
			}
			return new JHttpResponse(status, content.toByteArray(), connection.getContentType());
		} catch (IOException e) {
			NLog.e(KTag, "send - task " + aIndex + " to " + aRequest.mUrl + " failed", e);
			// Any I/O failure, a timeout included, becomes status -1 with empty content; the
			// listener still gets OnComplete.
			return new JHttpResponse(-1, new byte[0], null);
		} finally {
			if (null != connection) {
				// Runs on every path, failures included.
				connection.disconnect();
			}
		}
	}
}
