/*
 * Adds size-based rotation to the file writer. After each write, if the file has grown past the
 * page break size, the rotator is asked to rotate it. A flag records whether that happened, and
 * isRotated reports it until the next write.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.file.IFileRotator;
import id.co.raltatec.android.tracker.model.SLogEvent;

import java.util.concurrent.Semaphore;

public class JRotatingLogToFileWriter extends JLogToFileWriter {
	private long mPageBreakSize;
	private IFileRotator mRotator;
	/**
	 * Static lock that keeps each write and its size check together, so no other write can land
	 * between them.
	 */
	private static Semaphore mRotateMutex = new Semaphore(1);
	private boolean mIsRotated;
	
	public JRotatingLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator) {
		super(aContext, aFilename, aFormatter);
		mPageBreakSize = aPageBreakSize;
		mRotator = aRotator;
		mIsRotated = false;
	}
	
	@Override
	protected void writeToFile(SLogEvent aEvent) {
		mRotateMutex.acquireUninterruptibly();			
	    super.writeToFile(aEvent);
		long size = NFileUtils.GetFileSize(mContext, mFilename);
		// Strictly greater, so a file of exactly mPageBreakSize bytes is not rotated.
		if (size > mPageBreakSize) {
			mRotator.rotate(mFilename);
			mIsRotated = true;
		} else {
			mIsRotated = false;
		}
		mRotateMutex.release();
	}
	
	
	protected boolean isRotated() {
		return mIsRotated;
	}

}
