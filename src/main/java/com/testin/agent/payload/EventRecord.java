/*
 * Collects the fields of one event through setters and renders them as a JSONObject in two shapes.
 * Both shapes write act, et, log, ty, csc, tm and ct. toJson also writes uuid and oti, while
 * toErrorJson writes msg in their place. String fields default to "" and count defaults to 0.
 */
package com.testin.agent.payload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.core.ErrorLogger;

public class EventRecord {
	private String action = "";
	private String eventType = "";
	private String log = "";
	private String type = "";
	private String message = "";
	private String time = "";
	private int count = 0;
	private String uuid = "";
	/**
	 * csc and oti stay Java null until their setters run. org.json's put with a null value removes
	 * the key, so an unset field is left out of the output. Passing null to a setter stores
	 * JSONObject.NULL instead, which writes an explicit JSON null.
	 */
	private Object csc = null;
	private Object oti = null;

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("act", this.action);
			json.put("et", this.eventType);
			json.put("log", this.log);
			json.put("uuid", this.uuid);
			json.put("ty", this.type);
			json.put("oti", this.oti);
			json.put("csc", this.csc);
			// time is held as a string, so tm is written as text rather than as a number.
			json.put("tm", this.time);
			json.put("ct", this.count);
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return json;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCsc(JSONArray csc) {
		if (csc != null) {
			this.csc = csc;
		} else {
			this.csc = JSONObject.NULL;
		}
	}

	public JSONObject toErrorJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("act", this.action);
			json.put("et", this.eventType);
			json.put("log", this.log);
			json.put("ty", this.type);
			json.put("msg", this.message);
			json.put("csc", this.csc);
			json.put("tm", this.time);
			json.put("ct", this.count);
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}

		return json;
	}

	public void setOti(JSONArray oti) {
		if (oti != null) {
			this.oti = oti;
		} else {
			this.oti = JSONObject.NULL;
		}
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
