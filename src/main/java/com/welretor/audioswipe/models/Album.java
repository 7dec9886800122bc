/*
 * Holds a parcelable group of AudioItems. The constructor starts the group empty and addAudioItem
 * appends tracks in order; for a group with a negative id, the first appended track decides whose
 * album art stands for the group. Writing to and reading from a parcel follow the same field
 * order.
 */
package com.welretor.audioswipe.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A named group of tracks: an album, or a page of an artist, folder or playlist.
 */
public class Album implements Parcelable {
    private long id;
    private String name;
    // The album art is looked up by this id. A group that is not a media store album (a negative
    // id, such as the "All Albums" group) uses the album of its first track.
    private long artworkId;
    private ArrayList<AudioItem> items;

    public Album(long id, String name) {
        this.id = id;
        this.name = name;
        // Starts equal to the id; only a negative id is replaced later, in addAudioItem.
        this.artworkId = id;
        this.items = new ArrayList<>();
    }

    protected Album(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.artworkId = in.readLong();
        this.items = in.createTypedArrayList(AudioItem.CREATOR);
    }

    public void addAudioItem(AudioItem audioItem) {
        // Only the first track counts: a group with id -1 whose first track has album id 42 keeps
        // artwork id 42, whatever is added later.
        if (artworkId < 0 && items.isEmpty()) {
            artworkId = audioItem.getAlbumId();
        }
        items.add(audioItem);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getArtworkId() {
        return artworkId;
    }

    /**
     * Returns the album's own list, so changes made through it change the album.
     */
    public ArrayList<AudioItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.artworkId);
        dest.writeTypedList(this.items);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
