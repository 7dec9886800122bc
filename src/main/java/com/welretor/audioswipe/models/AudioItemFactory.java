/*
 * The single way to make AudioItems outside their package, since AudioItem's constructor is
 * package-private; it passes all nine values through unchanged and in the same order.
 */
package com.welretor.audioswipe.models;

/**
 * Creates {@link AudioItem}s from the media store columns or a file's metadata.
 */
public final class AudioItemFactory {

    private AudioItemFactory() {
    }

    /**
     * @param albumId      The media store album id, or -1.
     * @param mediaStoreId The media store id of the track, or -1.
     * @param trackNumber  The track number.
     * @param title        The track title.
     * @param artist       The artist.
     * @param album        The album name.
     * @param duration     The formatted duration.
     * @param year         The year.
     * @param path         The path of the file.
     * @return the new AudioItem.
     */
    public static AudioItem createAudioItem(long albumId, long mediaStoreId, int trackNumber, String title,
                                            String artist, String album, String duration, String year,
                                            String path) {
        // The arguments are not checked, so callers pass -1 ids for files outside the media store,
        // which makes getUri use the path instead.
        return new AudioItem(albumId, mediaStoreId, trackNumber, title, artist, album, duration, year, path);
    }
}
