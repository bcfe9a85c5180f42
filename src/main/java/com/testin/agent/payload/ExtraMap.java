/*
 * A HashMap whose describe returns null. ApmPayload splices that result in as the csc text.
 */
package com.testin.agent.payload;

import java.util.HashMap;

public class ExtraMap extends HashMap {

  public ExtraMap() {}

  public String describe() {
    return null;
  }
}
