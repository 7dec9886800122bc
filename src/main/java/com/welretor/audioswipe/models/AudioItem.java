/*
 * Describes one track and turns it into the forms other code needs: a content or file Uri, media
 * session metadata with art, a format and bit-rate text read from the file, and a parcel. The
 * media store id decides which kind of Uri is used. The artwork id or an in-memory bitmap decides
 * how the art reaches the session. The blacklisted and unplayable flags travel with the parcel;
 * the bitmap does not.
 */
package com.welretor.audioswipe.models;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import com.welretor.audioswipe.audioswipe.AppLogger;

import java.io.File;
import java.util.Locale;

import app.ui.helpers.AlbumArtUris;

/**
 * A single track, built from the media store audio columns (or from a file's metadata, in which
 * case the ids are -1). Created through {@link AudioItemFactory}.
 */
public class AudioItem implements Parcelable {
    /**
     * The media store album of this track; it also seeds artworkId, and Album reads it to pick a
     * group's art.
     */
    private long albumId;
    /**
     * Non-negative only for media store rows; getUri and the metadata media id both depend on it.
     */
    private long mediaStoreId;
    private int trackNumber;
    private String title;
    private String artist;
    private String album;
    // The duration is kept as the formatted string it was created with.
    private String duration;
    private String year;
    /**
     * Gives the file Uri when there is no media store id, and the format that
     * getQualityDescription shows.
     */
    private String path;
    // The album art is looked up by this id; -1 marks an item without artwork.
    private long artworkId;
    // Embedded artwork read from a file that is not in the media store. It is not parcelled.
    private Bitmap artwork;
    /**
     * Both flags change only through their setters, and each survives parcelling as one byte.
     */
    private boolean blacklisted;
    private boolean unplayable;

    /**
     * Package-private, so code outside this package creates items through AudioItemFactory.
     */
    AudioItem(long albumId, long mediaStoreId, int trackNumber, String title, String artist,
              String album, String duration, String year, String path) {
        this.albumId = albumId;
        this.mediaStoreId = mediaStoreId;
        this.trackNumber = trackNumber;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.year = year;
        this.path = path;
        // The art defaults to the track's own album; setArtworkId can point it elsewhere, or to
        // -1.
        this.artworkId = albumId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the artwork stays null
     * after unparcelling.
     */
    protected AudioItem(Parcel in) {
        this.albumId = in.readLong();
        this.mediaStoreId = in.readLong();
        this.trackNumber = in.readInt();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.duration = in.readString();
        this.year = in.readString();
        this.path = in.readString();
        this.artworkId = in.readLong();
        this.blacklisted = in.readByte() != 0;
        this.unplayable = in.readByte() != 0;
    }

    /**
     * The media store id, or -1 when the item was not read from the media store.
     */
    public long getId() {
        return mediaStoreId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumName() {
        return album;
    }

    public String getDuration() {
        return duration;
    }

    public String getYear() {
        return year;
    }

    public String getPath() {
        return path;
    }

    /**
     * The content Uri of a media store item; for a file outside the media store, the file Uri.
     */
    public Uri getUri() {
        // Example: mediaStoreId 57 gives the external audio content Uri ending in /57, while -1
        // falls through to the file path.
        if (mediaStoreId >= 0) {
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaStoreId);
        }
        // Null when neither an id nor a path is known; toMediaMetadata checks for that.
        return path != null ? Uri.fromFile(new File(path)) : null;
    }

    public void setArtwork(Bitmap artwork) {
        this.artwork = artwork;
    }

    public void setArtworkId(int artworkId) {
        this.artworkId = artworkId;
    }

    public boolean isBlacklisted() {
        return blacklisted;
    }

    public void setBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted;
    }

    public boolean isUnplayable() {
        return unplayable;
    }

    public void setUnplayable(boolean unplayable) {
        this.unplayable = unplayable;
    }

    /**
     * Describes the file's format and bit rate, for example "MP3, 320 kbps", read from the file.
     * Parts that cannot be read are left out, so the result may be empty.
     */
    public String getQualityDescription(Context context) {
        StringBuilder description = new StringBuilder();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A null or unreadable Uri throws here and is caught below, leaving the description
            // empty.
            retriever.setDataSource(context, getUri());
            // The file extension names the format; without one, the mime type's subtype does.
            String fileName = path != null ? new File(path).getName() : "";
            int dot = fileName.lastIndexOf('.');
            String format = dot >= 0 ? fileName.substring(dot + 1)
                    : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (format != null) {
                // Taking the part after '/' turns a mime type such as audio/mpeg into MPEG, while
                // an extension such as flac has no '/' and is kept whole as FLAC.
                description.append(format.substring(format.indexOf('/') + 1).toUpperCase(Locale.ROOT));
            }
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                if (description.length() > 0) {
                    description.append(", ");
                }
                // The retriever reports bits per second, so "320000" gives "320 kbps". A value
                // that is not a number is caught below, after the format was already appended.
                description.append(Integer.parseInt(bitrate) / 1000).append(" kbps");
            }
        } catch (Exception e) {
            AppLogger.logError("AudioItem", "Could not read the audio quality. " + e);
        } finally {
            try {
                // Runs on every path, so the retriever is released whether or not reading worked;
                // a failure here is only logged.
                retriever.release();
            } catch (Exception e) {
                AppLogger.logError("AudioItem", "Could not release the retriever. " + e);
            }
        }
        return description.toString();
    }

    /**
     * Builds the media session metadata for this track.
     */
    public MediaMetadataCompat toMediaMetadata() {
        MediaMetadataCompat.Builder meta = new MediaMetadataCompat.Builder();
        // Items outside the media store get the media id "-1".
        meta.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(mediaStoreId));
        meta.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        meta.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        meta.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
        meta.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber);
        Uri uri = getUri();
        if (uri != null) {
            meta.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri.toString());
        }
        // A file's embedded bitmap comes first. Otherwise a non-negative artwork id becomes an art
        // Uri, and with neither the metadata carries no art.
        if (artwork != null) {
            meta.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
        } else if (artworkId >= 0) {
            meta.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, AlbumArtUris.albumArtUri(artworkId).toString());
        }
        return meta.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as AudioItem(Parcel) reads.
        dest.writeLong(this.albumId);
        dest.writeLong(this.mediaStoreId);
        dest.writeInt(this.trackNumber);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.duration);
        dest.writeString(this.year);
        dest.writeString(this.path);
        dest.writeLong(this.artworkId);
        // Each boolean is written as one byte, 1 or 0, and read back with != 0.
        dest.writeByte(this.blacklisted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.unplayable ? (byte) 1 : (byte) 0);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem(source);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
