/*
 * Gathers rotated log files, wraps their combined text as a JSON array and posts it with a signed
 * Authorization header, then reports the outcome to an observer. execute stores the session values
 * and takes a class-wide semaphore, then starts a JFileCombiner. The combiner's observer either
 * reports a problem and releases the semaphore, or builds the POST and hands it to a one-slot
 * JHttpTaskManager. The HTTP listener checks the reply, notifies the observer and releases the
 * semaphore. The semaphore is therefore held from execute until one of these callbacks releases
 * it.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.JFileCombiner;
import id.co.raltatec.android.file.MFileCombinerObserver;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpRequest;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Semaphore;

// perform async. background task to send log file to server.
public class JJsonLogFileSender {
	
	private Context mContext;
	private String mLogBaseFilename;
	private MJsonLogFileSenderObserver mObserver;
	/**
	 * Static, so only one combine-and-send runs at a time across all instances; a second execute
	 * blocks its caller until a callback releases this.
	 */
	private static Semaphore mMutex = new Semaphore(1);
	private JFileCombiner mFileCombiner;
	private final String mUrl;
	private int mAppId;
	private String mAppName;
	private String mUserId;
	private String mLocaleId;
	/**
	 * Written into the header as the new field; mSessionId goes in as sid.
	 */
	private byte mSessionStatus;
	private long mSessionId;
	/**
	 * Set just before the POST is queued and cleared by both HTTP callbacks; while it is true, a
	 * further combine result is not sent.
	 */
	private boolean mSendingLog = false;

	
	public JJsonLogFileSender(Context aContext, String aLogBaseFilename, String aUrl,
			int aAppId, String aAppName, String aUserId, String aLocaleId, MJsonLogFileSenderObserver aObserver) {
		mContext = aContext;
		mLogBaseFilename = aLogBaseFilename;
		mUrl = aUrl;
		mObserver = aObserver;
		mAppName = aAppName;
		mAppId = aAppId;
		mUserId = aUserId;
		mLocaleId = aLocaleId;
		// One task slot, so every request uses index 0.
		mHttpManager = new JHttpTaskManager(1, mHttpManagerObserver); //use a single task
	}

	
	/**
	 * Stores the session values that generateAuthorizationValue reads later, then blocks until no
	 * other send holds the semaphore.
	 */
	public void execute(byte aSessionStatus, long aSessionId) {
		mSessionId = aSessionId;
		mSessionStatus = aSessionStatus;
		//take the lock, waiting for a send in progress; it is released from the observers
		mMutex.acquireUninterruptibly();
		// The pattern matches rotated names such as base.1 or base.23, and the combiner joins
		// their contents with a comma, the same separator JJsonFormat writes between events.
		mFileCombiner = new JFileCombiner(mContext, mFileCombinerObserver,  mLogBaseFilename + "[\\.][0-9]+", ",");
		mFileCombiner.execute(); //this will notify mFileCombinerObserver.onComplete on finish
	}
	
	private MFileCombinerObserver mFileCombinerObserver = new MFileCombinerObserver() {

		@Override
		public void onComplete(JFileCombiner aCombiner, TError aError, byte[] aBytes) {
			// A combiner error is passed on unchanged, and the semaphore is released whether or
			// not an observer is set.
			if (aError != TError.KErrNone) {
				if (null != mObserver) {
					NLog.d("JJsonLogFileSender", "Something is wrong - aError: " + aError.Number());
					mObserver.onComplete(JJsonLogFileSender.this, aError);
				}
				//release mutex
				mMutex.release();
			} else if (null == aBytes) {
				// No content from the combiner is reported as KErrNotFound, and the send ends
				// without a request.
				NLog.d("JJsonLogFileSender", "Null bytes content found");
				if (null != mObserver) {
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
				}
				//release mutex
				mMutex.release();
			} else if (0 == aBytes.length) {
				NLog.d("JJsonLogFileSender", "Zero bytes content found");
				if (null != mObserver) {
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
				}
				//release mutex
				mMutex.release();
			} else if (!mSendingLog) {
				try {					
					
					// Decoded with the platform default charset, while the body below is
					// re-encoded as UTF-8.
					String content = new String(aBytes);
					String authorization = generateAuthorizationValue();
					// Each file holds comma-separated JSON objects, so wrapping the combined text
					// in brackets yields one array; for example, {a},{b} becomes [{a},{b}].
					String jsonContent;
					//to array format
					jsonContent = String.format("[%s]", content);
					NLog.d("JJsonLogFileSender", "Combining complete. Sending with content: " + jsonContent);
					
					
					JHttpRequest req = new JHttpPostRequest(mUrl, jsonContent.getBytes("UTF-8"));
					req.AdditionalHeaders().put("Authorization", authorization);
					NLog.d("JJsonLogFileSender", "Combining complete. Sending with authorization: " + authorization);
					// Set before Execute so that a combine result arriving in the meantime skips
					// sending.
					mSendingLog = true;
					mHttpManager.SetPckg(0, req);
					//500ms = 0.5 s
					mHttpManager.Execute(0, false, 500, 1000);
				
				}  catch (UnsupportedEncodingException e) {
					// On these failures the observer is not notified, and only the semaphore is
					// released.
					NLog.d("JJsonLogFileSender", "Unsupported Encoding Exception raised");
					//release mutex
					mMutex.release();
				} catch(OutOfMemoryError oome) {
					NLog.d("JJsonLogFileSender", "OutOfMemoryError raised");
					mMutex.release();
				}
				
			}
		}
		
	};
	
	private JHttpTaskManager mHttpManager;
	
	private MHttpTaskManagerListener mHttpManagerObserver = new MHttpTaskManagerListener() {

		@Override
		public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
			
			// skip package with index[aIndex]
            // here we just have one package from index [0]
			mSendingLog = false;
			if (null != mObserver) {
				mObserver.onComplete(JJsonLogFileSender.this, TError.KErrCancel);
			}
			//release mutex
			mMutex.release();
		}

		@Override
		public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
			// Cleared first, so a later combine result can send whatever this reply holds.
			mSendingLog = false;
			// A null response, or a null body, releases the semaphore without notifying the
			// observer.
			if (null == aResponse) {
				NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - aResponse is null");
				//release mutex
				mMutex.release();
			} else {
				NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - aResponse.StatusCode(): " + aResponse.StatusCode());
				
				if (null == aResponse.Content()) {
					NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - aResponse.Content() is null");
					//release mutex
					mMutex.release();
				} else {
					String content = new String(aResponse.Content());
					NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - aResponse.Content(): " + content);
					NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - aResponse.Content().length: " + aResponse.Content().length);
					NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - aResponse.ContentType(): " + aResponse.ContentType());
					
		            
		            // a status other than 2xx is the server's rejection, whatever its body
		            int error = aResponse.StatusCode() / 100 == 2 ? 0 : aResponse.StatusCode();
		                   
		            // parse the json data
		            Gson gson = new Gson();
		            // The parse only checks that the body is JSON; a syntax error is reported as
		            // KErrCorrupt and ends the send.
		            try {
		            	
		                BaseResponse br = gson.fromJson(content, BaseResponse.class);
		                // Gson gives null for an empty body; this ends early only when the status
		                // code is negative, otherwise it falls through to the status check.
		                if (null == br) {
		                	if (aResponse.StatusCode() < 0) {
		                	   NLog.d("JJsonLogFileSender", "exception occurs because of the resulting gson object is null.");
		                	   if (null != mObserver) {
								   mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
							   }
							   //release mutex
							   mMutex.release();
		                	   return;
		                	}
		                }
		            } catch (JsonSyntaxException ex) {
		               	NLog.d("JJsonLogFileSender", "exception occurs because of: "+ ex.getMessage());
						if (null != mObserver) {
							 mObserver.onComplete(JJsonLogFileSender.this, TError.KErrCorrupt);
						}
						//release mutex
						mMutex.release();
		               	return;
		            }
										
					// For example, status 204 gives 204 / 100 = 2, so error is 0 and the observer
					// gets KErrNone; status 500 gives 5, so error is 500 and the observer gets
					// KErrGeneral.
					NLog.d("JJsonLogFileSender", "mHttpManagerObserver::OnComplete - error code: " + error);

					// http submit is done. call callback and do clean up
					if (null != mObserver) {
						mObserver.onComplete(JJsonLogFileSender.this, 0 == error ? TError.KErrNone : TError.KErrGeneral);
					}
					//release mutex
					mMutex.release();
				}
			}
		}

		@Override
		public void OnProgress(JHttpTaskManager aManager, int aIndex,
				double aPercentage) {
			// no need to process				
		}
	};
	
	/**
	 * Returns the MD5 of the fields concatenated in order, followed by a fixed suffix.
	 */
	private static String generateSignature(String aPackageName, String aAppName, int aVerCode, String aDeviceModel, 
			String aDeviceId, String aOsVersion, long aTimeStamp){
		String semiHash = String.format("%s%s%d%s%s%s%dYOUR_SIGNATURE_SALT", aPackageName, aAppName, aVerCode, aDeviceModel, 
				   aDeviceId, aOsVersion, aTimeStamp);
		
		return NCryptoUtils.Md5(semiHash);
	}
		
	/**
	 * Builds a semicolon-separated key=value list of app, device and session values and
	 * URL-encodes it as UTF-8. On any exception it returns the empty string, so the request
	 * carries an empty Authorization header.
	 */
	private String generateAuthorizationValue() {
		String authorization = ""; 
		
		//hash value
		String aid = NAppUtils.GetPackageName(mContext);
		int ver = NAppUtils.GetVersionCode(mContext);
		String did = NAppUtils.GetDeviceModel();
		String duid = NAppUtils.GetAndroidId(mContext);
		String osv = String.valueOf(NAppUtils.GetOsVersion());
		// Read once, so the signature and the tim field carry the same value.
		long tim =  NDateTimeUtils.GetCurrentDateTime();
		String key = generateSignature(aid, mAppName, ver, did, duid, osv, tim);
		try {
			  // A null key is written as the literal text null.
			  authorization = URLEncoder.encode(String.format("aid=%d;app=%s;icu=%s;ver=%d;did=%s;uid=%s;osv=android:%s;new=%d;sid=%d;tim=%d;key=%s",
				mAppId, mAppName, mLocaleId, ver, did, mUserId, osv, mSessionStatus, mSessionId, tim, (null == key ? "null" : key)), "UTF-8");

		} catch (Exception e) {
			NLog.d("JJsonLogFileSender", "Exception raised when encoding authorization");
		}
		return authorization;
	}
}
