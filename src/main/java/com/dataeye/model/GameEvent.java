/*
 * Serializes an event with Gson and reads it back field by field through JsonWrapper.
 */
package com.dataeye.model;

import com.dataeye.codec.JsonWrapper;
import com.google.gson.Gson;

import java.util.Map;

/**
 * An event of the game, cached per account until a report carries it.
 */
public class GameEvent {
    private static final Gson KGson = new Gson();

    public String eventId;
    public int startTime;
    public int endTime;
    public int duration;
    public Map<String, String> attributes;

    public String toJson() {
        // Gson writes the runtime class's fields, so a subclass serializes as itself; the static
        // Gson is skipped.
        return KGson.toJson(this);
    }

    public void fromJson(JsonWrapper aJson) {
        eventId = aJson.getString("eventId");
        startTime = aJson.getInt("startTime");
        endTime = aJson.getInt("endTime");
        duration = aJson.getInt("duration");
        // A missing attributes object leaves attributes null.
        attributes = aJson.getMap("attributes");
    }
}
