/*
 * Gives analytics channels a shared base that turns event names, parameter names and values into
 * the form a channel sends. The String mappers look the name up as a known TEvent or TEventParam
 * and, on a match, pass it to the enum overload, which by default returns its toString. A subclass
 * overrides that overload to rename known entries. The bundle mappers send each key through
 * mapEventParam and each value through mapEventParamValue, giving a Bundle, an object map or a
 * string map. The lifecycle, logging and user-attribute methods are empty defaults, so a subclass
 * overrides only what it uses.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseChannel implements IChannel {

	/**
	 * 
	 * @param context
	 * @param params An optional Bundle for passing initialization parameters to
	 *            channel.
	 */
	public BaseChannel(Context context, Bundle params) {

	} // constructor

	/**
	 * An unknown name comes back unchanged, so custom event names still get through to the
	 * channel.
	 */
	protected String mapEventName(String event) {
		TEvent knownEvent = TEvent.fromString(event);
		if (knownEvent != null) {
			return mapEventName(knownEvent);
		} else {
			return event;
		}
	} // mapEventName

	protected String mapEventName(TEvent event) {
		return event.toString();
	} // mapEventName

	protected String mapEventParam(String param) {
		TEventParam knownParam = TEventParam.fromString(param);
		if (knownParam != null) {
			return mapEventParam(knownParam);
		} else {
			return param;
		}
	} // mapEventParam

	protected String mapEventParam(TEventParam param) {
		return param.toString();
	} // mapEventParam

	/**
	 * Null becomes an empty string. An Object[] such as {"a","b"} becomes "[a, b]". Any other
	 * value uses its own toString.
	 */
	protected String mapEventParamValue(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Object[]) {
			return Arrays.toString((Object[]) value);
		} else {
			return value.toString();
		}
	} // mapEventParamValue

	/**
	 * Every value is stored as a String, whatever its type in the source Bundle. If two keys map
	 * to the same name, the key iterated later overwrites the earlier one.
	 */
	protected Bundle mapBundle(Bundle bundle) {
		Bundle newBundle = new Bundle();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			String paramName = mapEventParam(key);
			String paramValue = mapEventParamValue(bundle.get(key));
			newBundle.putString(paramName, paramValue);
		}
		return newBundle;
	} // mapBundle

	/**
	 * The map is typed as Object, but every value put into it is a String.
	 */
	protected Map<String, Object> mapBundleToMap(Bundle bundle) {
		Map<String, Object> map = new HashMap<String, Object>();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			String paramName = mapEventParam(key);
			String paramValue = mapEventParamValue(bundle.get(key));
			map.put(paramName, paramValue);
		}
		return map;
	} // mapBundleToMap

	protected Map<String, String> mapBundleToStringMap(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			String paramName = mapEventParam(key);
			String paramValue = mapEventParamValue(bundle.get(key));
			map.put(paramName, paramValue);
		}
		return map;
	} // mapBundleToStringMap

	/**
	 * The empty body lets a channel without activation work skip overriding this.
	 */
	@Override
	public void activate(Context context) {
	} // activate

	@Override
	public void deactivate(Context context) {
	} // deactivate

	@Override
	public void log(Context context, String event) {
	}

	@Override
	public void log(Context context, String event, double value) {
	}

	@Override
	public void log(Context context, String event, Bundle params) {
	} // log

	@Override
	public void log(Context context, String event, double value, Bundle params) {
	}

	public void setUserAttribute(Context context, Bundle params) {
	} // setUserAttribute

	@Override
	public void onStart(Context context) {
	} // onStart

	@Override
	public void onStop(Context context) {
	} // onStop

	@Override
	public void onResume(Context context) {
	} // onResume

	@Override
	public void onPause(Context context) {
	} // onPause

	@Override
	public void onDestroy(Context context) {
	} // onDestroy

	@Override
	public void onBackPressed(Context context) {
	} // onBackPressed

	@Override
	public void onSaveInstanceState(Context context, Bundle outState) {
	} // onSaveInstanceState

	@Override
	public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
	} // onRestoreInstanceState

	@Override
	public void onNewIntent(Context context, Intent intent) {
	} // onNewIntent

} // BaseChannel
