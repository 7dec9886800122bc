package com.welretor.audioswipe.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ViewEventListener;
import app.callbacks.ViewHolderListener;

import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.views.custom_views.adapters.AudioListAdapter;

import java.util.ArrayList;

/**
 * Handles many functionalities related to a simple RecyclerView.
 * These include: item actions, drag listener, actions on swipe,
 * and clicking the items.
 */
public class EnhancedRecyclerView extends RecyclerView
        implements ViewEventListener, ViewHolderListener {

    /**
     * Recycler adapter for the list view.
     */
    private AudioListAdapter adapter;

    /**
     * ItemTouchHelper for the new callback
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Listener of the required actions events.
     */
    private ItemActionListener itemActionListener;

    /**
     * Creates a new instance of an Enhanced Recycler View.
     * @param context Context of the recycler view.
     * @param attrs Attributes of the extended recycler view.
     */
    public EnhancedRecyclerView(Context context, AttributeSet attrs) {
        // Nothing is built here. The first setListData call creates the adapter, and the other
        // adapter-using methods throw NullPointerException if called before it.
        super(context, attrs);
    }

    /**
     * Creates and returns the ItemTouchHelper callback for the implementation.
     * @return ItemTouchHelper Callback.
     */
    private ItemTouchHelper.Callback createItemTouchCallback() {
        // Drag is allowed up and down, and swipe in both horizontal directions.
        return new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // drag directions are up and down, swipe start and end
                final int dragFlags = ItemTouchHelper.UP |
                        ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {

                // With no listener the move is refused, so nothing is reordered or reported.
                if (!hasItemActionListener()) {
                    return false;
                }

                int sourcePos = source.getAdapterPosition();
                int targetPos = target.getAdapterPosition();

                // Both positions are read before any change. The listener is told of the move
                // before the adapter is.
                itemActionListener.onItemMoved(sourcePos, targetPos);
                EnhancedRecyclerView.this.adapter.notifyItemMoved(sourcePos, targetPos);

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                if (!hasItemActionListener()) {
                    return;
                }
                // Only the listener is told of the swipe. The adapter is not changed here, so
                // removing the row is left to the listener.
                itemActionListener.onItemSwiped(viewHolder.getAdapterPosition());
            }
        };
    }

    /**
     * Sets up the adapter.
     */
    private void setupAdapter() {
        // The adapter starts with null data and this view as its listener. setListData fills it
        // straight after.
        this.adapter = new AudioListAdapter(null, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager (getContext());

        setLayoutManager(layoutManager);
        setAdapter(this.adapter);
    }

    /**
     * Enables the drag listener on the ItemTouchHelper Object.
     */
    private void enableDrag() {
        // Uses the adapter, so it must run after setupAdapter.
        this.adapter.setDragListener(this);
        if (this.itemTouchHelper == null) {
            this.itemTouchHelper = new ItemTouchHelper(createItemTouchCallback());
        }
        this.itemTouchHelper.attachToRecyclerView(EnhancedRecyclerView.this);
    }

    /**
     * Checks if the item action listener is set.
     * @return True is ItemActionListener is not null, false otherwise.
     */
    private boolean hasItemActionListener() {
        return this.itemActionListener != null;
    }

//    INTERFACE METHODS

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    /**
     * Tells the adapter to clear all items.
     */
    public void clearItems() {
        this.adapter.clearItems();
    }

    /**
     * Returns a single audio item of the specified position in the adapter.
     * @param position Target Position from which the item must be returned.
     * @return AudioItem The target item.
     */
    public AudioItem getItem(int position) {
        return this.adapter.getItem(position);
    }

    /**
     * Refreshes the adapter.
     */
    public void refreshAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Highlights the specified position without notifying the adapter,
     * then notifies the adapter that the item at the target position was removed.
     * @param position int position of the removed item.
     * @param highlightPos int position to highlight.
     */
    public void notifyItemRemoved(int position, int highlightPos) {
        // The highlight is set before the adapter receives the target position.
        setHighlightedItem(highlightPos);
        this.adapter.notifyItemRemoved(position);
    }

    /**
     * Removes the item at the specified position from the adapter.
     * @param position Position to be removed.
     */
    public void removeItem(int position) {
        this.adapter.removeItem(position);
    }

    /**
     * Sets the item at the given position to highlighted.
     * @param position int position to highlight.
     * @param notifyAdapter boolean If the adapter should be notified of the change.
     */
    public void setItemHighlighted(int position, boolean notifyAdapter) {
        this.adapter.setHighlightedPosition(position, notifyAdapter);
    }

    public void attachFastScroller(FastScroller fastScroller) throws Exception {
        // A null scroller is rejected with a checked Exception, so callers must catch or declare
        // it.
        if (fastScroller == null) {
            throw new Exception("Fast Scroller should not be null.");
        }

        fastScroller.setRecyclerView(this);
    }

//    LISTENER METHODS

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Does nothing until setMovableItems(true) has created the touch helper.
        if (this.itemTouchHelper != null) {
            this.itemTouchHelper.startDrag(viewHolder);
        }
    }

    @Override
    public void onItemSelected(int position) {
        if (hasItemActionListener()) {
            this.itemActionListener.onItemLongPressed(position);
        }
    }

    @Override
    public void onViewClicked(View view, int position) {
        if (hasItemActionListener()) {
            this.itemActionListener.onItemClicked(view, position);
        }
    }

//    GETTERS AND SETTERS

    /**
     * Sets the item at the given position to highlighted without notifying the adapter.
     * @param position int position to highlight.
     */
    public void setHighlightedItem(int position) {
        // Passing false sets the position without notifying the adapter.
        this.adapter.setHighlightedPosition(position, false);
    }

    /**
     * Sets up the adapter with a given set of data.
     * @param data ArrayList of AudioItems to setup.
     */
    public void setListData(ArrayList<AudioItem> data) {
        // Only the first call builds the adapter. Later calls keep it and replace its items.
        if (this.adapter == null) {
            setupAdapter();
        }

        this.adapter.setItems(data);
    }

    /**
     * Sets the Movable items;
     * @param enabled Toggle state of movable items.
     */
    public void setMovableItems(boolean enabled) {
        // Passing false does not detach a touch helper attached by an earlier call with true.
        this.adapter.setDragHandleEnabled(enabled);
        if (enabled) {
            enableDrag();
        }
    }

    /**
     * Interface for the required item actions.
     * The implementation of this class must overwrite this interface.
     */
    public interface ItemActionListener {
        /**
         * Interface for the ItemMoved action.
         * @param fromPosition Number of the item that has to move.
         * @param toPosition Number of the target position.
         */
        void onItemMoved(int fromPosition, int toPosition);

        /**
         * Interface for the ItemLongPressed action.
         * A long press on an item usually initiates the drag.
         * @param position Number of the selected position.
         */
        void onItemLongPressed(int position);

        /**
         * Interface for the OnClick action of every element in the list.
         * @param view View The clicked view.
         * @param position int position of the clicked view.
         */
        void onItemClicked(View view, int position);

        /**
         * Interface for the OnSwipe action.
         * @param position Position to target from which the item has to be removed.
         */
        void onItemSwiped(int position);
    }
}
