/*
 * Recycler adapter that shows audio items as rows with title, artist, album and length. Each row
 * is colored by its highlight, blacklist or unplayable state. Row clicks and long clicks report
 * adapter positions to the item listener. Optional modes set by the owner change how rows are
 * bound: a drag handle that starts drags through the drag listener, 1-based track numbers, and
 * multi-select, where row taps toggle a checkbox and checked items collect in a map keyed by item
 * id. Mode setters only store flags, so a mode takes effect when rows are next bound.
 */
package com.welretor.audioswipe.views.custom_views.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;

import app.callbacks.ViewEventListener;
import app.callbacks.ViewHolderListener;

import androidx.core.view.MotionEventCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.SongViewHolder> {

    /**
     * Receives row clicks and long clicks; when null those gestures report nothing.
     */
    final private ViewEventListener itemListener;

    /**
     * The list passed in is kept as is, so clearItems and removeItem change the caller's list too.
     */
    private ArrayList<AudioItem> items;

    /**
     * When set, the row at highlightedPosition is highlighted only if its title still matches.
     */
    private String highlightedTitle;
    private int highlightedPosition = RecyclerView.NO_POSITION;

    private boolean dragHandleEnabled;
    private boolean multiSelectEnabled;
    private boolean showTrackNumbers;

    private ViewHolderListener dragListener;

    /**
     * Keyed by the track's media store id, so two songs with the same title and length stay two
     * entries. Non-null only while multi-select is on.
     */
    private HashMap<Long, AudioItem> checkedItems;

    public AudioListAdapter(ArrayList<AudioItem> items, ViewEventListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
    }

    /**
     * Looks up its views once. Any of them may be null if the row layout lacks the id, and binding
     * checks the handle, index and checkbox views for that.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView songNameView;
        public TextView artistNameView;
        public TextView albumNameView;
        public TextView songLengthView;
        public TextView indexView;

        public ImageView handleView;
        public CheckBox selectCheckBox;
        /**
         * Position at bind time, used only for the track number. Click handlers call
         * getAdapterPosition instead so they see moves made since binding.
         */
        public int position;

        public SongViewHolder(View myItemView) {
            super(myItemView);
            rootView = myItemView;
            handleView = myItemView.findViewById(R.id.handle);
            songNameView = myItemView.findViewById(R.id.songName);
            selectCheckBox = myItemView.findViewById(R.id.multiSelectCheckBox);
            songLengthView = myItemView.findViewById(R.id.songLength);
            artistNameView = myItemView.findViewById(R.id.artistName);
            albumNameView = myItemView.findViewById(R.id.albumName);
            indexView = myItemView.findViewById(R.id.tvAudioIndex);
        }

        @Override
        public String toString() {
            if(songNameView != null) {
                return super.toString() + " '" + songNameView.getText() + "'";
            } else {
                AppLogger.logError("AudioRVAdapter", "titleTextView is null.");
                return super.toString();
            }
        }
    }

    /**
     * Empties the shared list and redraws every row.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list; changes made through it are not announced to the view.
     */
    public ArrayList<AudioItem> getItems() {
        return items;
    }

    /**
     * Copies the map values into a new list, so the order follows the hash map rather than the row
     * order. When multi-select is off the map is null and the copy fails. After logging and
     * reporting, the empty list is returned.
     */
    public ArrayList<AudioItem> getCheckedItems() {
        ArrayList<AudioItem> selectedItems = new ArrayList<>();

        try {
            selectedItems = new ArrayList<>(checkedItems.values());
        } catch (Exception e) {
            AppLogger.logError("AudioRVAdapter", "Error, could not convert the users selection into a list: " + e);
            AppLogger.reportNonFatal(e);
        }
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {

        try {
            final AudioItem item = items.get(position);
            holder.position = position;

            // The title check guards against a different song that moved into the highlighted
            // position. With position 3 and title "Intro" highlighted, another song now at 3 is
            // not highlighted. Highlight wins over blacklist, which wins over unplayable.
            if (position == highlightedPosition &&
                    (highlightedTitle == null || item.getTitle().equals(highlightedTitle))) {
                holder.rootView.setBackgroundResource(R.color.list_highlight);
            } else if (item.isBlacklisted()) {
                //Item has been blacklisted.
                holder.rootView.setBackgroundResource(R.color.list_blacklist);
            } else if (item.isUnplayable()) {
                //Item has bad data.
                holder.rootView.setBackgroundResource(R.color.bad_data);
            } else {
                holder.rootView.setBackgroundResource(R.color.list_default);
            }

            holder.songNameView.setText(item.getTitle());

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null) {
                        // getAdapterPosition reflects moves and removals made since this row was
                        // bound.
                        itemListener.onItemSelected(holder.getAdapterPosition());
                    }
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(itemListener != null) {
                        // Blacklisted items swallow the long press without telling the listener.
                        // Returning true in every case consumes the long press, so no normal click
                        // follows it.
                        if(item.isBlacklisted()) {
                            return true;
                        } else {
                            itemListener.onViewClicked(view, holder.getAdapterPosition());
                        }
                    }
                    return true;
                }
            });

            holder.albumNameView.setText(item.getAlbumName());
            holder.artistNameView.setText(item.getArtist());
            holder.songLengthView.setText(item.getDuration());

            if (dragHandleEnabled) {
                if(holder.handleView != null) {

                    holder.handleView.setVisibility(View.VISIBLE);

                    if(dragListener != null) {
                        // Returns false so the touch still reaches the row after the drag has been
                        // started on the press.
                        holder.handleView.setOnTouchListener((view, event) -> {
                            if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                dragListener.onStartDrag(holder);
                            }
                            return false;
                        });
                    } else {
                        AppLogger.logError("AudioRVAdapter", "mDragListener is null.");
                    }
                } else {
                    AppLogger.logError("AudioRVAdapter", "handleView view is null.");
                }
            }

            if(showTrackNumbers) {
                if(holder.indexView != null) {
                    holder.indexView.setVisibility(View.VISIBLE);
                    // Track numbers are 1-based, so the row at position 0 shows 1.
                    holder.indexView.setText(String.valueOf(holder.position + 1));
                }
            }

            if (multiSelectEnabled) {

                if(holder.selectCheckBox != null) {

                    holder.selectCheckBox.setVisibility(View.VISIBLE);

                    // A new listener is set before the setChecked calls below. That way a recycled
                    // checkbox reports changes for this row's item and not the one it showed
                    // before. Those calls then just write back the state already in the map.
                    holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(checkedItems != null) {
                                if (isChecked) {
                                    checkedItems.put(item.getId(), item);
                                } else {
                                    checkedItems.remove(item.getId());
                                }
                            } else {
                                AppLogger.logError("AudioRVAdapter", "checkedListPositions are null.");
                            }
                        }
                    });

                    // Restores the checkbox from the map so a recycled row shows the right state
                    // for its item id.
                    if(checkedItems != null) {
                        if(checkedItems.get(item.getId()) != null) {
                            holder.selectCheckBox.setChecked(true);
                        } else {
                            holder.selectCheckBox.setChecked(false);
                        }
                    } else {
                        AppLogger.logError("AudioRVAdapter", "checkedListPositions is null.");
                    }

                    // In multi-select mode this replaces the item-selected click, so a row tap
                    // toggles the checkbox, which updates the map through the listener above.
                    holder.rootView.setOnClickListener(v -> holder.selectCheckBox.setChecked(!holder.selectCheckBox.isChecked()));

                } else {
                    AppLogger.logError("AudioRVAdapter", "The multi select view is null.");
                }
            }
        } catch (Exception e) {
            // Any failure leaves the row partly bound and is logged and reported rather than
            // thrown.
            AppLogger.logError("AudioRVAdapter","Error binding view: " + e);
            AppLogger.reportNonFatal(e);
        }

    }

    @Override
    public AudioListAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_list_item_song, parent, false);

        return new SongViewHolder(itemView);
    }

    /**
     * An out-of-range position throws from ArrayList.remove before any notification is sent.
     */
    public void removeItem(int position) {
        // The list changes before notifyItemRemoved is called with the same position.
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    public void setMultiSelectEnabled(boolean enabled) {
        multiSelectEnabled = enabled;
        // Each enable starts with an empty map, dropping any earlier selection, and disabling
        // discards the map. Call this before restoreCheckedItems.
        checkedItems = multiSelectEnabled ? new HashMap<>() : null;
    }

    /**
     * Adds the given items to the current selection by id, replacing entries with the same id.
     * Nothing is stored unless multi-select is on, and rows show the change only when rebound.
     */
    public void restoreCheckedItems(ArrayList<AudioItem> selectedItems) {
        if(selectedItems != null) {
            if(multiSelectEnabled) {
                if(checkedItems != null) {
                    for(AudioItem item : selectedItems) {
                        checkedItems.put(item.getId(), item);
                    }
                } else {
                    AppLogger.logError("AudioRVAdapter", "checkedListPositions has not been initialised.");
                }
            } else {
                AppLogger.logError("AudioRVAdapter", "Checkable items are not currently enabled.");
            }
        } else {
            AppLogger.logError("AudioRVAdapter", "Passed Checked items are null.");
        }
    }

    public void setDragListener(ViewHolderListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setHighlightedItem(int position, String title, boolean notifyAdapter) {
        // A null title turns off the title check, so the position alone decides the highlight.
        highlightedTitle = title;
        setHighlightedPosition(position, notifyAdapter);
    }

    public void setHighlightedPosition(int position, boolean notifyAdapter) {
        // May be NO_POSITION on the first call; both the old and the new position are passed to notifyItemChanged.
        int prevPosition = this.highlightedPosition;
        this.highlightedPosition = position;
        // Both rows are refreshed, so the old row loses its highlight and the new one gains it.
        // Without notifyAdapter they change only on their next bind.
        if (notifyAdapter) {
            notifyItemChanged(position);
            notifyItemChanged(prevPosition);
        }
    }

    public void setItems(ArrayList<AudioItem> playlistSongs) {
        // Swaps the list without notifying the view; the caller has to announce the change.
        this.items = playlistSongs;
    }

    public void setDragHandleEnabled(boolean enabled) {
        dragHandleEnabled = enabled;
    }

    public void setShowTrackNumbers(boolean enabled) {
        showTrackNumbers = enabled;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }
}
