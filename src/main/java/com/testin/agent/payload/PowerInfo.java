/*
 * Snapshots the power state at construction and renders it as the "mach" section {"pow":[...]}.
 * The list holds one entry when AgentConfig.context is set and none otherwise, which gives
 * {"pow":[]}.
 */
package com.testin.agent.payload;

import android.content.Context;

import java.util.LinkedList;

import org.json.JSONArray;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.util.SystemInfoUtil;

public class PowerInfo {
  private LinkedList powers;

  public PowerInfo() {
    this.powers = new LinkedList();
      Context context = AgentConfig.context;
      if (context != null) {
        this.powers.add(SystemInfoUtil.getPowerState(context));
      }
  }

  public String toJson() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{");
    buffer.append("\"pow\":");
    buffer.append(new JSONArray(this.powers).toString());
    buffer.append("}");
    return buffer.toString();
  }
}
