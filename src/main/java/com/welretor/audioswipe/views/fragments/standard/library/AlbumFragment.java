/*
 * Binds an album list item to the inherited pager screen and loads it. newInstance stores the item
 * through setParentListItem. Each onCreateView lets the inherited view be built, switches on
 * track-list mode, and then starts a LoadAlbumTask through loadAlbums.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.ListItem;

import app.tasks.LoadAlbumTask;

public class AlbumFragment extends AlbumPagerFragment {

    public static AlbumFragment newInstance(ListItem album) {
        AlbumFragment fragment = new AlbumFragment();
        fragment.setParentListItem(album);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo("AlbumFragment", "AlbumFragment onCreate();");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The flag is set after the super call and before loadAlbums, so it is already true when
        // the load starts.
        isTrackListMode = true;
        loadAlbums(new LoadAlbumTask());
        AppLogger.logInfo("AlbumFragment", "AlbumFragment onCreateView();");
        return v;
    }

}
