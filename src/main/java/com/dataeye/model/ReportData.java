package com.dataeye.model;

import com.dataeye.cache.AppConfig;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One report for the collection host; toBytes() is the body that is uploaded (JSON).
 */
public class ReportData {
    private static final Gson KGson = new Gson();

    public String appId;
    public String channelId;
    public String appVersion;
    public String deviceId;
    public String accountId;
    public int accountType;
    public int gender;
    public int age;
    public String gameServer;
    public String osVersion;
    public String deviceModel;
    public String resolution;
    public String networkType;
    public String extra;
    public String roleId;
    public String roleName;
    public Map<String, String> properties;
    public AppConfig.DeviceInfo deviceInfo;
    public ActivationInfo activation;
    public List<SessionInfo> sessions;
    public List<GameEvent> gameEvents;
    public List<TaskEvent> taskEvents;
    public List<ResourceEvent> resourceEvents;
    public List<CustomEvent> noLoginEvents;
    /**
     * transient keeps the stored body out of Gson's JSON.
     */
    private transient byte[] mBody;

    /** A report kept as the body it was built into, as the cache stores reports that failed to upload. */
    public static ReportData fromBytes(byte[] aBody) {
        ReportData report = new ReportData();
        // Only the body is set; every other field stays null.
        report.mBody = aBody;
        return report;
    }

    public byte[] toBytes() {
        // Returns a stored body as is. Otherwise the fields are serialized on each call, so
        // changing them between calls changes the body.
        return mBody != null ? mBody : KGson.toJson(this).getBytes(StandardCharsets.UTF_8);
    }
}
