/*
 * Shows a list of audio items in which the user ticks several and saves the choice. newInstance
 * puts the candidate list and the items already chosen into the arguments. onCreate reads them
 * back and builds a multi-select AudioListAdapter that restores the already-chosen items as
 * checked, and onCreateView attaches that adapter to the RecyclerView and the fast scroller.
 * Choosing the save item hands the adapter's checked items to the listener set through
 * setItemsAddedCallback.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.FastScroller;
import com.welretor.audioswipe.views.custom_views.adapters.AudioListAdapter;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import java.util.ArrayList;

public class MultiSelectFragment extends BaseFragment {

    private final static String TAG = "MultiSelectFragment";

    /**
     * Both lists are read from the arguments in onCreate and stay null if the fragment has no
     * arguments.
     */
    private ArrayList<AudioItem> items;
    private ArrayList<AudioItem> existingItems;

    private AudioListAdapter adapter;

    /**
     * A plain field, not kept in the arguments, so it is null after the system recreates the
     * fragment until someone sets it again; saving then only logs an error.
     */
    public OnItemsAddedListener itemsAddedCallback;

    @BindView(R.id.rvList)
    public RecyclerView mRecyclerView;

    @BindView(R.id.fastScroller)
    public FastScroller fastScroller;

    public static MultiSelectFragment newInstance(ListItem item,
                                                  ArrayList<AudioItem> items,
                                                  ArrayList<AudioItem> existingItems) {
        MultiSelectFragment frag = new MultiSelectFragment();

        // A null item gives an empty title.
        String title = item == null ? "" : item.getTitle();
        frag.setTitle(title);

        Bundle args = new Bundle();
        // These keys must match the ones readArguments reads.
        args.putParcelableArrayList("list-data", items);
        args.putParcelableArrayList("existing-list-data", existingItems);
        frag.setArguments(args);

        return frag;
    }

    public MultiSelectFragment() {
        // - Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // readArguments must run first, because setupAdapter passes items and existingItems to the
        // adapter. Building the adapter here rather than in onCreateView lets its checked state
        // outlive a recreated view.
        readArguments();
        setupAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.multi_select_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // These items are hidden on every prepare call. menu_save, the one item handled in
        // onOptionsItemSelected, is not among them.
        hideMenuItem(menu.findItem(R.id.menu_add));
        hideMenuItem(menu.findItem(R.id.menu_show_most_played));
        hideMenuItem(menu.findItem(R.id.menu_show_recently_played));
        hideMenuItem(menu.findItem(R.id.menu_search_for_songs));
        hideMenuItem(menu.findItem(R.id.menu_add_to_playlist));

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Needs mRecyclerView and fastScroller bound by the time super.onCreateView returns, and
        // needs the adapter already built in onCreate.
        setupRecyclerView(view.getContext());

        AppLogger.logInfo(TAG, "onCreateView();");
        return view;
    }

    @Override
    public void onResume() {
        ((BaseActivity) getActivity()).setActionBarVisible(true);
        super.onResume();
    }

    private void setupAdapter() {
        adapter = new AudioListAdapter(items, null);
        adapter.setHighlightedPosition(-1, false);
        adapter.setMultiSelectEnabled(true);
        adapter.restoreCheckedItems(existingItems);
    }

    private void readArguments() {
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList("list-data");
            existingItems = getArguments().getParcelableArrayList("existing-list-data");
        }
    }

    private void setupRecyclerView(Context ctx) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        mRecyclerView.setAdapter(adapter);
        fastScroller.setRecyclerView(mRecyclerView);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_audio_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logInfo(TAG, "Options item selected: " + item.toString());

        int id = item.getItemId();

        // Returns true even when the adapter or the callback is null, so the save counts as
        // handled with nothing delivered.
        if (id == R.id.menu_save) {
            if (adapter != null) {
                if (itemsAddedCallback != null) {
                    itemsAddedCallback.onItemsAdded(adapter.getCheckedItems());

                } else {
                    AppLogger.logError(TAG, "mOnItemsAddedCallback is null.");
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the adapter's checked items when save is chosen.
     */
    public interface OnItemsAddedListener {
        void onItemsAdded(ArrayList<AudioItem> items);
    }

    public void setItemsAddedCallback(OnItemsAddedListener theCallback) {
        itemsAddedCallback = theCallback;
    }
}
