/*
 * Builds the JSON upload body for performance records. It starts from the BasePayload header, adds
 * device, network and power sections, then adds a data object with an "apm" entry and, when csc is
 * set, a "csc" entry. setRecords must run first: it turns a raw string of comma-separated JSON
 * objects into the apm text that toJson splices in verbatim.
 */
package com.testin.agent.payload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.ErrorLogger;

public class ApmPayload extends BasePayload {

  private DeviceInfo deviceInfo = null;
  private NetworkInfo networkInfo = null;
  private PowerInfo machInfo = null;
  private String apm;
  private ExtraMap csc;

  public ApmPayload(String appCode, long time) {
    super(appCode, time);
    this.deviceInfo = DeviceInfo.getInstance(AgentConfig.context);
    this.networkInfo = new NetworkInfo();
    this.machInfo = new PowerInfo();
  }

  @Override
  public String toJson() {
    String str = "";
    try {
      JSONObject json = new JSONObject(super.toJson());
      json.put("dei", new JSONObject(this.deviceInfo.toJson()));
      if (this.networkInfo != null) {
        json.put("nwt", new JSONObject(this.networkInfo.toJson()));
      }
      if (this.machInfo != null) {
        json.put("mach", new JSONObject(this.machInfo.toJson()));
      }
      // The data object is assembled as text because apm and csc already hold serialised JSON. The
      // text is then reparsed, so an invalid apm value makes toJson return "".
      StringBuffer buffer = new StringBuffer();
      buffer.append("{");
      buffer.append("\"apm\":");
      buffer.append(this.apm);
      if (csc != null) {
        buffer.append(",");
        buffer.append("\"csc\":");
        buffer.append(this.csc.describe());
      }
      buffer.append("}");
      json.put("data", new JSONObject(buffer.toString()));
      str = json.toString();
    } catch (JSONException e) {
      ErrorLogger.log(e);
    }
    return str;
  }

  public boolean setRecords(String records) {
    this.apm = records;
    try {
      // normalise the comma-separated records into a JSON array
      if (!this.apm.startsWith("[")) {
        this.apm = "[" + this.apm;
      }
      // Trace: the input "{a},{b}," becomes "[{a},{b}," after the first step, "[{a},{b}" after
      // this one and "[{a},{b}]" after the next.
      if (this.apm.endsWith(",")) {
        this.apm = this.apm.substring(0, this.apm.length() - 1);
      }
      if (!this.apm.endsWith("]")) {
        this.apm += "]";
      }
      JSONArray array = new JSONArray(this.apm);
      ApmData builder = new ApmData();
      List<String> urlList = new ArrayList();
      List<String> mnmList = new ArrayList();
      int len = array.length();
      // getJSONObject throws when an element is not an object, which ends the whole parse. An
      // object with "url" counts as an HTTP record and one with "mnm" as a method record. An
      // object with both keys goes into both lists, and one with neither is dropped.
      for (int i = 0; i < len; i++) {
        JSONObject json = array.getJSONObject(i);
        if (json != null) {
          if (json.has("url")) {
            urlList.add(json.toString());
          }
          if (json.has("mnm")) {
            mnmList.add(json.toString());
          }
        }
      }
      builder.setHttpRecords(urlList);
      builder.setMethodRecords(mnmList);
      this.apm = builder.toJson();
      return true;
    } catch (JSONException e) {
      ErrorLogger.log(e);
    }
    // Reached only after a JSONException: apm is cleared to "" and false tells the caller the
    // records were rejected.
    this.apm = "";
    return false;
  }
}
