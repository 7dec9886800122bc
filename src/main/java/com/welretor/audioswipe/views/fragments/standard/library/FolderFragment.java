/*
 * Binds a folder list item to the inherited pager screen. newInstance stores the item through
 * setParentListItem. Each onCreateView lets the inherited view be built and then starts a
 * LoadFolderTask through loadAlbums. It leaves isTrackListMode as the base class sets it.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.ListItem;

import app.tasks.LoadFolderTask;

public class FolderFragment extends AlbumPagerFragment {

    public static FolderFragment newInstance(ListItem folder) {
        FolderFragment fragment = new FolderFragment();
        fragment.setParentListItem(folder);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo("FolderFragment", "FolderFragment onCreate();");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Loading starts only after the inherited view exists, on every view creation rather than
        // once per fragment.
        loadAlbums(new LoadFolderTask());

        AppLogger.logInfo("FolderFragment", "onCreateView();");
        return view;
    }
}
