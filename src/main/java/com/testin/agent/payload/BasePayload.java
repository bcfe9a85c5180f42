/*
 * Builds the header shared by every payload. It holds the app key, time, protocol "5.1", app code,
 * SDK version "2.0.2" and a type that stays 0. Subclasses parse this string back into a JSONObject
 * and add their own sections to it.
 */
package com.testin.agent.payload;

import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.core.AgentConfig;

public class BasePayload {
  private String protocol = "NA";
  private String appCode = "NA";
  private String sdkVersion = "NA";
  protected long time = 0L;
  private int type = 0;

  public BasePayload(String appCode, long time) {
   
    this.time = time;
    this.appCode = appCode;
    this.protocol = "5.1";
    this.sdkVersion = "2.0.2";
  }

  public String toJson() {
    JSONObject json = new JSONObject();
      // When AgentConfig.config is null the header is "{}", so even the time is left out.
      if(AgentConfig.config!=null) {
        try {
          json.put("ak", AgentConfig.config.getAppKey());
          json.put("tm", this.time);
          json.put("pro", this.protocol);
          json.put("ac", this.appCode);
          json.put("ty", this.type);
          json.put("sv", this.sdkVersion);
        } catch (JSONException e) {
        }
    }
    return json.toString();
  }
}
