/*
 * Reads the carrier name and network type once at construction and renders them as the "nwt"
 * section. Without AgentConfig.context both stay "", which gives {"isp":"","nt":""}. Values are
 * written inside quotes as they stand.
 */
package com.testin.agent.payload;

import android.content.Context;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.util.CarrierUtil;

public class NetworkInfo {
  private String isp = "";
  private String netType = "";

  public NetworkInfo() {
      Context context = AgentConfig.context;
      if (context != null) {
        this.isp = CarrierUtil.getCarrierName(context);
        this.netType = CarrierUtil.getNetworkType(context);
      }
  }

  public String toJson() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{");
    buffer.append("\"isp\":");
    buffer.append("\"" + this.isp + "\"");
    buffer.append(",");
    buffer.append("\"nt\":");
    buffer.append("\"" + this.netType + "\"");
    buffer.append("}");
    return buffer.toString();
  }
}
