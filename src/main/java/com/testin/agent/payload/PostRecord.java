/*
 * Pairs an action name with a post body and renders them as {"ac":..,"post":..}; StartRecordStore
 * sets the action to "register". A field left null is omitted, because org.json's put with null
 * removes the key.
 */
package com.testin.agent.payload;

import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.core.ErrorLogger;

public class PostRecord {

  private String action;
  private String post;

  public PostRecord() {
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("ac", this.action);
      json.put("post", this.post);
    } catch (JSONException e) {
      ErrorLogger.log(e);
    }
    return json;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setPost(String post) {
    this.post = post;
  }
}
