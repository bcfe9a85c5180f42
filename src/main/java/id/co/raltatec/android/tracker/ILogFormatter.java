/*
 * Contract for turning one log event into text, and for the text written between consecutive
 * events in a file.
 */
package id.co.raltatec.android.tracker;

import id.co.raltatec.android.tracker.model.SLogEvent;

public interface ILogFormatter {
	public String format(SLogEvent aEvent);
	public String separator();
}
