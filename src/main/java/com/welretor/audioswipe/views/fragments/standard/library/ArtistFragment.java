/*
 * Binds an artist list item to the inherited pager screen. newInstance stores the item as the
 * parent through setParentListItem. Each onCreateView lets the inherited view be built and then
 * starts a LoadArtistTask through loadAlbums. Unlike the album variant, it leaves isTrackListMode
 * untouched.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.ListItem;

import app.tasks.LoadArtistTask;

public class ArtistFragment extends AlbumPagerFragment {

    public static ArtistFragment newInstance(ListItem artist) {
        ArtistFragment fragment = new ArtistFragment();
        fragment.setParentListItem(artist);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo("ArtistFragment", "ArtistFragment onCreate();");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // loadAlbums is called only after the inherited view has been built and returned.
        loadAlbums(new LoadArtistTask());

        AppLogger.logInfo("ArtistFragment", "ArtistFragment onCreateView();");
        return v;
    }
}
