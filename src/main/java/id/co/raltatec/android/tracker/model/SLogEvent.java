/*
 * Holds one immutable event (timestamp, name, optional numeric value, optional string parameters)
 * and renders it as JSON members. Four public constructors cover each mix of value and parameters
 * and funnel into a private one that takes a nullable Double, so "no value" stays distinct from
 * 0.0.
 */
package id.co.raltatec.android.tracker.model;

import id.co.raltatec.android.common.NLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One tracked event: when it happened, its name, and an optional value and parameters.
 */
public class SLogEvent {
	private static final String KTag = SLogEvent.class.getSimpleName();

	private final long mTime;
	private final String mName;
	/**
	 * Null when the event was built without a value; toJson then omits the "value" member.
	 */
	private final Double mValue;
	private final Map<String, String> mParams;

	public SLogEvent(long aTime, String aName) {
		this(aTime, aName, null, null);
	}

	public SLogEvent(long aTime, String aName, double aValue) {
		this(aTime, aName, Double.valueOf(aValue), null);
	}

	public SLogEvent(long aTime, String aName, Map<String, String> aParams) {
		this(aTime, aName, null, aParams);
	}

	public SLogEvent(long aTime, String aName, double aValue, Map<String, String> aParams) {
		this(aTime, aName, Double.valueOf(aValue), aParams);
	}

	/**
	 * Takes the boxed Double so the public overloads can pass null for a missing value.
	 */
	private SLogEvent(long aTime, String aName, Double aValue, Map<String, String> aParams) {
		mTime = aTime;
		mName = aName;
		mValue = aValue;
		mParams = aParams;
	}

	/** The event's JSON members, without the enclosing braces (JJsonFormat adds them). */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("time", mTime);
			json.put("event", mName);
			if (null != mValue) {
				json.put("value", mValue.doubleValue());
			}
			if (null != mParams) {
				json.put("params", new JSONObject(mParams));
			}
		} catch (JSONException e) {
			NLog.e(KTag, "toJson - " + mName, e);
		}
		String text = json.toString();
		// Cuts off the outer braces, e.g. {"time":5,"event":"x"} becomes "time":5,"event":"x";
		// "time" and "event" are always present, so the string is never just "{}".
		return text.substring(1, text.length() - 1);
	}
}
