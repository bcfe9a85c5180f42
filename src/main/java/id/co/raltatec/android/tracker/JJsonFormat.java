package id.co.raltatec.android.tracker;

import id.co.raltatec.android.tracker.model.SLogEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JJsonFormat implements ILogFormatter {
	
	public JJsonFormat() {
		
	}
	
	@Override
	public String format(SLogEvent aEvent) {
		return null == aEvent ? null : "{" + aEvent.toJson() + "}";
	}
	
	@Override
	public String separator() {
		// A comma matches the combiner's joiner, so joined files wrapped in brackets form one JSON
		// array.
		return ",";
	}
	
	/**
	 * Check if a string is a valid json object or array
	 * 
	 * @param aParam
	 *            is the string to be tested
	 * @return true if aParam is a valid json
	 */
	public static boolean isJSONValid(String aParam) {
		// An object is tried first, then an array; any other exception also counts as invalid.
		try {
			new JSONObject(aParam);
		} catch (JSONException ex) {
			try {
				new JSONArray(aParam);
			} catch (JSONException ex1) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

}
