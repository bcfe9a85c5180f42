/*
 * Builds the JSON upload body for an "acs" report. It starts from the header BasePayload produces,
 * adds device, network and power sections, then adds a data object holding the optional iac and
 * tac logs. The constructor snapshots device, network and power state when the object is created.
 * setIac and setTac must be called before toJson for their logs to appear.
 */
package com.testin.agent.payload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.ErrorLogger;

public class AcsPayload extends BasePayload {

  private DeviceInfo deviceInfo = null;
  private NetworkInfo networkInfo = null;
  private PowerInfo machInfo = null;
  private String iac;
  private String tac;

  public AcsPayload(String appCode, long time) {
    super(appCode, time);
    deviceInfo = DeviceInfo.getInstance(AgentConfig.context);
    networkInfo = new NetworkInfo();
    machInfo = new PowerInfo();
  }

  @Override
  public String toJson() {
    String str = "";
    try {
      JSONObject json = new JSONObject(super.toJson());
      if (this.deviceInfo != null) {
        json.put("dei", new JSONObject(this.deviceInfo.toJson()));
      }
      if (this.networkInfo != null) 
        json.put("nwt", new JSONObject(this.networkInfo.toJson()));
      if (this.machInfo != null) {
        json.put("mach", new JSONObject(this.machInfo.toJson()));
      }
      JSONObject tmp = new JSONObject();
      JSONObject record = new JSONObject();
      if (this.iac != null) {
        JSONArray array = new JSONArray();
        // Each log string must parse as a single JSON object, which is then wrapped in a
        // one-element array. A malformed string throws JSONException, so toJson returns "" instead
        // of partial JSON.
        array.put(new JSONObject(this.iac));
        record.put("iac", array);
      }
      if (this.tac != null) {
        JSONArray array = new JSONArray();
        array.put(new JSONObject(this.tac));
        record.put("tac", array);
      }
      // The "acs" key is written even when both logs are null, which gives {"acs":{}} under data.
      tmp.put("acs", record);
      json.put("data", tmp);
      str = json.toString();
    } catch (JSONException e) {
      ErrorLogger.log(e);
    }
    return str;
  }

  public void setTac(String log) {
    this.tac = log;
  }

  public void setIac(String log) {
    this.iac = log;
  }
}
