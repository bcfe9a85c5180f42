package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.IFileRotator;
import id.co.raltatec.android.tracker.model.SLogEvent;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Provides logging to file functionality. Rotates the log file when its size
 * is greater than the page break size and sends rotated files to the server.
 */
public class JRaltatecTracker extends JRotatingLogToFileWriter {
	
	/**
	 * The sender is always called with SESSION_RETURNING here.
	 */
	public static byte 
    	SESSION_RETURNING = 0,
		SESSION_FIRST_INSTALL = 1,
		SESSION_SECOND_VISIT = 2;

	/**
	 * This is held from a write through the whole send. It is released by mHttpObserver, or
	 * straight away when no rotation happened.
	 */
	private static Semaphore mHttpMutex = new Semaphore(1);
	private JJsonLogFileSender mLogSender;
		
	private long mSessionId;
	/**
	 * A single thread keeps events in submission order, and writeToFile returns without waiting.
	 */
	ExecutorService service =  Executors.newFixedThreadPool(1);
	private boolean onEndSession = false;
	
	private MJsonLogFileSenderObserver mHttpObserver = new MJsonLogFileSenderObserver() {
		@Override
		public void onComplete(JJsonLogFileSender aSender, TError aError) {
			NLog.d("JRaltatecTracker",  "mHttpObserver::onComplete - error: " + aError.Number() );
			if (aError == TError.KErrNone) {
				// Rotated files are deleted only after a successful send. On failure they stay and
				// are combined into the next send.
				unsafeFlush();
			}
			mHttpMutex.release();
			//check on end session here
			if (onEndSession) {
				endSession();
				onEndSession = false;
			}
			NLog.d("JRaltatecTracker", "Lock released" );
		}
	};
	
	
	public JRaltatecTracker(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator, String aUrl,
			int aAppId, String aAppName, String aUserId, String aLocaleId) {
		super(aContext.getApplicationContext(), aFilename, aFormatter, aPageBreakSize, aRotator);
		mLogSender = new JJsonLogFileSender(aContext.getApplicationContext(), aFilename,
				aUrl, aAppId, aAppName, aUserId, aLocaleId, mHttpObserver);
		
	}
	
	
	
	/*
	 * queue the write on a single background thread; the runnable sends the
	 * log when rotation occurs
	 */
		
	@Override
	synchronized protected void writeToFile(SLogEvent aEvent) {
		service.submit(new WriteToFileRunnable(aEvent));
	}
	
	private class WriteToFileRunnable implements Runnable {
		
		private final SLogEvent mEvent;

		public WriteToFileRunnable(SLogEvent aEvent) {
			mEvent = aEvent;
		}
		
		@Override
		public void run() {
			NLog.d("JRaltatecTracker",  "Thread.currentThread().getId(): " + Thread.currentThread().getId() );
			NLog.d("JRaltatecTracker", "Requesting lock" );
			// Later writes queue here while a send is in flight, so no new rotated file appears
			// between combining and deleting.
			mHttpMutex.acquireUninterruptibly();
			NLog.d("JRaltatecTracker", "Lock acquired" );
			JRaltatecTracker.super.writeToFile(mEvent);

			if (isRotated()) {
				NLog.d("JRaltatecTracker", "Rotation occurs. Sending log" );
				// The session id is set lazily to the current time in millis and reused until
				// endSession resets it to 0.
				if (mSessionId == 0) {
					mSessionId = System.currentTimeMillis();
				}
				mLogSender.execute(SESSION_RETURNING, mSessionId);
			} else {
				NLog.d("JRaltatecTracker", "Rotation does NOT occur. Not sending log" );
				// no rotation occurs. release lock from mHttp
				mHttpMutex.release();
				NLog.d("JRaltatecTracker", "Lock released" );
			}
		}
	}
	
	//delete all rotated files that were combined for the http request
	private void unsafeFlush() {
		// This uses the same pattern as the sender's combiner, so it deletes exactly the files
		// that were sent.
		File[] logList = NFileUtils.FilterFiles(mContext, mFilename + "[\\.][0-9]+", null);

		for (File f : logList) {
			NLog.d("JRaltatecTracker", "unsafeFlush - deleting: " + f.getName());
			// delete the log file
			NFileUtils.DeleteFromInternalStorage(mContext, f.getName());
		}
	}
	
	private void endSession() {
		mSessionId = 0;
	}

}
