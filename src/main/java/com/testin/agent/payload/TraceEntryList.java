/*
 * Holds a list of up to 100 TraceEntry objects. addTrace stamps each entry with a wall-clock time
 * in nanoseconds and attaches the tac and iac data collected for that moment. toJson turns each
 * entry into an object with tm, nm, tacs and iacs.
 */
package com.testin.agent.payload;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.ErrorLogger;

public class TraceEntryList extends ArrayList {
  // the wall clock, in nanoseconds, when AgentConfig.nanoTimeBase was taken
  private static final long KWallTimeBase = System.currentTimeMillis()*1000000L - (System.nanoTime() - AgentConfig.nanoTimeBase);
  
  public JSONArray toJson() {
    JSONArray ja = new JSONArray();
    try {
      Iterator iterator = iterator();
      while (iterator.hasNext()) {
        // The cast holds because addTrace stores only TraceEntry objects; anything else added
        // through the raw list would throw ClassCastException here.
        TraceEntry entry = (TraceEntry)iterator.next();
        JSONObject jo = new JSONObject();
        jo.put("tm", entry.getTime());
        jo.put("nm", entry.getName());
        JSONArray tacs = new JSONArray(entry.getTacs());
        jo.put("tacs", tacs);
        JSONArray iacs = new JSONArray(entry.getIacs());
        jo.put("iacs", iacs);
        ja.put(jo);
      }
    } catch (JSONException e) {
      ErrorLogger.log(e);
    }
    return ja;
  }
  
  public boolean addTrace(String log) {
    String name = "";
    // A null log is recorded under the name "null".
    if (log == null) {
      name = "null";
    } else {
      name = log;
    }
    // nanosecond timestamp anchored to the wall clock
    long adjusted_start = KWallTimeBase + System.nanoTime() - AgentConfig.nanoTimeBase;
    add(new TraceEntry(adjusted_start, name,AgentConfig.tacCollector.collect(adjusted_start), AgentConfig.iacCollector.collect(adjusted_start)));
    // Adding the 101st entry drops the one at index 0, which keeps the size at 100.
    if(size()>100) {
      remove(0);
    }
    return true;
  }

}
