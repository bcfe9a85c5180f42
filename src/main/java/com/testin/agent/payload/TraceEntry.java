/*
 * Holds one trace point: its time, its name, and the tacs and iacs lists collected for that
 * moment. getTacs and getIacs replace a null list with an empty ArrayList on first read, so
 * callers never receive null.
 */
package com.testin.agent.payload;

import java.util.ArrayList;
import java.util.List;

public class TraceEntry {

  private long time;
  private String name;
  private List tacs;
  private List iacs;
  public TraceEntry(long time, String name, List tacs, List iacs) {
    this.time = time;
    this.name = name;
    this.tacs = tacs;
    this.iacs = iacs;
  }
  public long getTime() {
    return this.time;
  }
  public String getName() {
    return this.name;
  }
  public List getTacs() {
    if (this.tacs == null) {
      this.tacs = new ArrayList();
    }
    return this.tacs;
  }
  public List getIacs() {
    if (this.iacs == null) {
      this.iacs = new ArrayList();
    }
    return this.iacs;
  }
}
