/*
 * Holds one process-wide snapshot of the device and app and renders it as the "dei" JSON section.
 * getInstance builds the instance on its first call, so device id, versions, model and package are
 * read only once; each later call refreshes only the orientation. Screen size comes from the
 * public static screenWidth and screenHeight, which stay 0 until other code sets them. toJson
 * writes each value inside quotes as it stands and adds the channel from AgentConfig and a
 * location from LocationUtil.
 */
package com.testin.agent.payload;

import android.content.Context;
import android.os.Build;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.util.LocationUtil;
import com.testin.agent.util.SystemInfoUtil;

public class DeviceInfo {

  private String deviceId = "NA";
  private String appVersion = "NA";
  private String osVersion = "NA";
  private String model = "NA";
  private String packageName = "NA";
  private String orientation = "undefined";
  private static DeviceInfo instance = null;
  private Context context = null;
  public static int screenWidth = 0;
  public static int screenHeight = 0;

  private DeviceInfo(Context context) {
    this.deviceId = SystemInfoUtil.getDeviceId(context);
    this.appVersion = SystemInfoUtil.getAppVersion(context);
    this.osVersion = Build.VERSION.RELEASE;
    // The model is stored as brand and model joined by "/".
    this.model = Build.BRAND+"/"+Build.MODEL;
    this.packageName = context.getPackageName();
    this.context = context;
  }

  public static DeviceInfo getInstance(Context context) {
    // After the first call, the context argument is used only to read the orientation.
    if (instance == null) {
      instance = new DeviceInfo(context);
    }
    instance.orientation = SystemInfoUtil.getOrientation(context);
    return instance;
  }

  public String toJson() {
    StringBuffer buffer = new StringBuffer();
    String channel = "";
    // The channel is "" when AgentConfig.config is null.
    if(AgentConfig.config!=null) {
      channel = AgentConfig.config.getAppChannel();
    }
    buffer.append("{");
    buffer.append("\"und\":");
    buffer.append("\"" + this.deviceId + "\"");
    buffer.append(",");
    buffer.append("\"av\":");
    buffer.append("\"" + this.appVersion + "\"");
    buffer.append(",");
    buffer.append("\"ov\":");
    buffer.append("\"" + this.osVersion + "\"");
    buffer.append(",");
    buffer.append("\"mt\":");
    buffer.append("\"" + this.model + "\"");
    buffer.append(",");
    buffer.append("\"chid\":");
    buffer.append("\"" + channel + "\"");
    buffer.append(",");
    buffer.append("\"pgn\":");
    buffer.append("\"" + this.packageName + "\"");
    buffer.append(",");
    buffer.append("\"ori\":");
    buffer.append("\"" + this.orientation + "\"");
    buffer.append(",");
    buffer.append("\"sh\":");
    // Screen height and width are written as quoted strings, for example "sh":"1920", not as
    // numbers.
    buffer.append("\"" + this.screenHeight + "\"");
    buffer.append(",");
    buffer.append("\"sw\":");
    buffer.append("\"" + this.screenWidth + "\"");
    buffer.append(",");
    buffer.append("\"sv\":");
    // sv and pro repeat the literals BasePayload uses, "2.0.2" and "5.1". Changing one place
    // without the other makes the sections disagree.
    buffer.append("\"2.0.2\"");
    buffer.append(",");
    buffer.append("\"on\":");
    buffer.append("1");
    buffer.append(",");
    buffer.append("\"pro\":");
    buffer.append("\"5.1\"");
    // The constructor already dereferences context, so on a built instance this check passes and
    // loc is always written.
    if (this.context != null) {
      buffer.append(",");
      buffer.append("\"loc\":");
      buffer.append("{");
      buffer.append("\"lot\":");
      // Longitude and latitude are appended unquoted, so the output is valid JSON only when their
      // string forms are numbers.
      buffer.append(LocationUtil.getInstance(this.context).getLongitude());
      buffer.append(",");
      buffer.append("\"lat\":");
      buffer.append(LocationUtil.getInstance(this.context).getLatitude());
      buffer.append("}");
    }
    buffer.append("}");
    return buffer.toString();
  }

  public String getDeviceId() {
    return this.deviceId;
  }

  public String getAppVersion() {
    return this.appVersion;
  }

  public String getModel() {
    return this.model;
  }

  public String getPackageName() {
    return this.packageName;
  }
}
