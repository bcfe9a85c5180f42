/*
 * Captures one HTTP request's timing, status and byte counts and hands them to ReportQueue as
 * JSON. The static record method is the entry point: it fills a new instance, derives latency and
 * enqueues it at once. omhId and omhName have no setters, so they serialise as "".
 */
package com.testin.agent.payload;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.core.ErrorLogger;
import com.testin.agent.report.queue.ReportQueue;

public class HttpMetric {
  private String url = "";
  private String protocol = "NA";
  private String contentType = "NA";
  private String contentSubType = "NA";
  private Long time = 0L;
  private Long latency = 0L;
  private Integer statusCode = 0;
  private Long bytesIn = 0L;
  private Long bytesOut = 0L;
  private UUID omhId = null;
  private String omhName = null;

  private HttpMetric(String url) {
    this.url = url;
  }

  public static final void record(String url, String contentType, String subType, long start, long end, String protocol, int statusCode, long bytesIn, long bytesOut) {
    HttpMetric metric = new HttpMetric(url);
    metric.protocol = protocol;
    metric.contentType = contentType;
    metric.contentSubType = subType;
    metric.time = start;
    // Latency uses whatever time unit callers pass; a start of 1000 and an end of 1250 give 250.
    metric.latency = end - start;
    metric.statusCode = statusCode;
    metric.bytesOut = bytesOut;
    metric.bytesIn = bytesIn;
    metric.report();
  }

  public void report() {
    // The serialised string is enqueued, not the object, so later changes to the fields are never
    // reported.
    ReportQueue.getInstance().enqueue(this.toJson());
  }

  public String toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("url", this.url);
      json.put("pro", this.protocol);
      // The key "ty" holds the content type and "cty" holds the subtype.
      json.put("ty", this.contentType);
      json.put("cty", this.contentSubType);
      json.put("tm", this.time);
      json.put("latency", this.latency);
      json.put("sc", this.statusCode);
      json.put("in", this.bytesIn);
      json.put("out", this.bytesOut);
      if (omhId != null) {
        json.put("omhid", this.omhId.toString());
      } else {
        json.put("omhid", "");
      }
      if (omhName != null) {
        json.put("omhnm", this.omhName);
      } else {
        json.put("omhnm", "");
      }
    } catch (JSONException e) {
      ErrorLogger.log(e);
    }
    return json.toString();
  }
}
