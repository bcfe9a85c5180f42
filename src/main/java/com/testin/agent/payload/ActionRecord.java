/*
 * Describes one user action as JSON with a name, id, creation time and type code. The one-argument
 * constructor sets type 10 and derives the id. The two-argument constructor takes the id from the
 * caller and sets type 11.
 */
package com.testin.agent.payload;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.util.SystemInfoUtil;

public class ActionRecord {

  private String name;
  private long time;
  private String id;
  private int type;

  public ActionRecord(String name) {
    this.name = name;
    this.time = System.currentTimeMillis();
    this.type = 10;
    // buildId reads time and type, so it must run after both fields are assigned; called earlier,
    // it would hash type 0.
    this.id = buildId();
  }

  public ActionRecord(String name, String id) {
    this.name = name;
    this.time = System.currentTimeMillis();
    this.id = id;
    this.type = 11;
  }

  /**
   * Concatenates device id, app key, creation time in milliseconds and type, then passes the text
   * to SystemInfoUtil.hash. On one device and app, two calls differ only through the millisecond
   * time.
   */
  private String buildId() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(DeviceInfo.getInstance(AgentConfig.context).getDeviceId());
    buffer.append(AgentConfig.config.getAppKey());
    buffer.append(this.time);
    buffer.append(this.type);
    return SystemInfoUtil.hash(buffer.toString());
  }

  public String toJson() {
    String str = "";
    try {
      JSONObject json = new JSONObject();
      String encodedName = this.name;
      try {
        // The name is URL-encoded as UTF-8, so "a b" is sent as "a+b". If encoding throws, the raw
        // name is kept.
        encodedName = URLEncoder.encode(this.name, "utf-8");
      } catch (UnsupportedEncodingException e1) {
      }
      json.put("nm", encodedName);
      json.put("aid", this.id);
      json.put("tm", this.time);
      json.put("aty", this.type);
      // If building the object throws JSONException, the method returns "".
      str = json.toString();
    } catch (JSONException e2) {
    }
    return str;
  }

  public String getName() {
    return this.name;
  }

  public long getTime() {
    return this.time;
  }

  public String getId() {
    return this.id;
  }
}
