/*
 * Holds a route name and a timestamp; the name stays null and the timestamp -1 until set, so -1
 * marks a record without a time.
 */
package com.welretor.audioswipe.models.media_route;

public class MediaRouteRecord {
    private String name;
    private long timestamp = -1;

    public MediaRouteRecord() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }
}
