/*
 * Holds one track's details as a mutable bean: the id is fixed when it is built, while duration,
 * name, index, disc number and position stay at zero or null until their setters fill them in.
 */
package com.welretor.audioswipe.models;

/**
 * A record of the details kept for one track (DatabaseHelper fills it from an AudioStats row).
 */
public class TrackInfo {
    private final long trackId;
    private long duration;
    private String name;
    private int index;
    private int discNumber;
    private long position;

    public TrackInfo(long trackId) {
        this.trackId = trackId;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDiscNumber(int discNumber) {
        this.discNumber = discNumber;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
