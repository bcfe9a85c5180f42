/*
 * Appends log events to one file in internal storage, each turned into text by the supplied
 * formatter. The log overloads drop a null or empty event name and stamp the current time. When
 * the parameter map is null or empty, they fall back to the overload without parameters. Every
 * route ends in writeToFile, which subclasses override to add behaviour.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.tracker.model.SLogEvent;

import java.util.Map;
import java.util.concurrent.Semaphore;

public class JLogToFileWriter {
	
	protected Context mContext;
	protected String mFilename;
	private ILogFormatter mFormatter;
	/**
	 * Static, so writes from every instance are serialized, not only writes to the same file.
	 */
	private static Semaphore mWriteMutex = new Semaphore(1);
	
	public JLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter) {
		mContext = aContext;
		mFilename = aFilename;
		mFormatter = aFormatter;
	}
	
	public void log(String aEvent) {
		if (null == aEvent || aEvent.length() == 0) {
			return;
		}
		SLogEvent e = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent);
		writeToFile(e);
	}
	
	public void log(String aEvent, double aValue) {
		if (null == aEvent || aEvent.length() == 0) {
			return;
		}
		SLogEvent e = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(),
				aEvent, aValue);
		writeToFile(e);
	}
	
	public void log(String aEvent, Map<String, String> aParams) {
		if (null == aEvent || aEvent.length() == 0) {
			return;
		}
		if (null == aParams) {
			log(aEvent);
		} else if (aParams.size() == 0) {
			log(aEvent);
		} else {
			SLogEvent e = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(),
					aEvent, aParams);
			writeToFile(e);
		}

	}
	
	public void log(String aEvent, double aValue, Map<String, String> aParams) {
		if (null == aEvent || aEvent.length() == 0) {
			return;
		}
		if (null == aParams) {
			log(aEvent, aValue);
		} else if (aParams.size() == 0) {
			log(aEvent, aValue);
		} else {
			SLogEvent e = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(),
					aEvent, aValue, aParams);
			writeToFile(e);
		}
	}
	
	protected void writeToFile(SLogEvent aEvent) {
		try {
			String text = "";
			
			//lock
			mWriteMutex.acquireUninterruptibly();
			NLog.d("JLogToFileWriter", "writeToFile - lock acquired");
			
			// The separator goes before every event except the first in an empty or absent file;
			// with a comma separator the file reads {a},{b} with no trailing comma.
			if (NFileUtils.GetFileSize(mContext, mFilename) > 0) {
				text += mFormatter.separator();
			}
			text += mFormatter.format(aEvent);
			NLog.d("JLogToFileWriter", "writeToFile - text: " + text);
			NFileUtils.SaveToInternalStorage(mContext, mFilename, text, true);
						
		} catch (Exception e) {
			// The failure is logged and dropped, so the event is lost, but finally still releases
			// the lock.
			NLog.d("JLogToFileWriter", "writeToFile - Exception : " + e.getMessage());
			e.printStackTrace();
		} finally {
			//release lock
			mWriteMutex.release();
			NLog.d("JLogToFileWriter", "writeToFile - lock released");
		}
	}
}
