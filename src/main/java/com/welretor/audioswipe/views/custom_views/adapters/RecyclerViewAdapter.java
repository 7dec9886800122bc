/*
 * Binds a list of ListItem objects to a RecyclerView in one of five row styles chosen by ListType.
 * The style fixes which layout is inflated, which child views the ViewHolder looks up and which
 * binders onBindViewHolder runs. The ViewHolder reads the adapter's listType as it is built, so
 * the type must be set before any holder is created. Views a style lacks stay null, and the
 * binders check for them before use. Row taps, long-presses and settings-button taps reach the
 * ViewEventListener with the holder's current adapter position, while drag-handle presses reach a
 * separate ViewHolderListener. Highlighting, icons, index numbers, settings buttons and dragging
 * depend on fields that are read at bind time.
 */
package com.welretor.audioswipe.views.custom_views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.TextToImageView;

import app.callbacks.ViewEventListener;
import app.callbacks.ViewHolderListener;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    /**
     * May be null; every handler checks it before calling it.
     */
    private final ViewEventListener callback;
    private Context context;
    private List<ListItem> items;
    private ListType listType;
    /**
     * Only used when dragEnabled is true; when it is null, bindDragHandle logs instead of wiring
     * the touch listener.
     */
    private ViewHolderListener dragListener;
    private boolean dragEnabled;
    /**
     * Adapter position drawn with the highlight colour. Because it is compared by position, it
     * does not follow an item that moves.
     */
    private int highlightedPosition;
    /**
     * Passed to ListItem.setIcon as its third argument; true unless setShowIcons changes it.
     */
    private boolean showIcons;
    private boolean showIndex;
    private boolean showSettings;

    /**
     * Each constant selects one row layout in onCreateViewHolder and one set of child views in the
     * ViewHolder constructor.
     */
    public enum ListType {
        SIMPLE_1,
        SONG,
        ALBUM,
        SIMPLE_2,
        DASHBOARD
    }

    private void bindTypeface(ViewHolder viewHolder, int position) {
        // A null typeface keeps the default family with that style.
        viewHolder.titleView.setTypeface(null, this.items.get(position).isSelected() ? Typeface.ITALIC : Typeface.NORMAL);
    }

    private void bindBackground(ViewHolder viewHolder, int position) {
        if (this.listType == ListType.DASHBOARD) {
            return;
        }
        // highlightedPosition starts at NO_POSITION, so no row matches until
        // setHighlightedPosition is called.
        if (position == this.highlightedPosition) {
            viewHolder.rootView.setBackgroundResource(R.color.list_highlight);
        } else {
            viewHolder.rootView.setBackgroundResource(R.color.list_default);
        }
    }

    /**
     * Reads getAdapterPosition at click time rather than the bound position, so a row reports
     * where it is now even after earlier rows are removed. RecyclerView can return NO_POSITION
     * (-1) here while a change is pending.
     */
    private void onRowClicked(ViewHolder viewHolder, View view) {
        if (this.callback != null) {
            this.callback.onItemSelected(viewHolder.getAdapterPosition());
        }
    }

    /**
     * Returns true to consume the long-press, so the click listener does not also fire.
     */
    private boolean onRowLongClicked(ViewHolder viewHolder, View view) {
        if (this.callback != null) {
            this.callback.onViewClicked(view, viewHolder.getAdapterPosition());
        }
        return true;
    }

    private boolean onHandleTouch(ViewHolder viewHolder, View view, MotionEvent motionEvent) {
        // Notify the drag listener when the handle is pressed down
        if (androidx.core.view.MotionEventCompat.getActionMasked(motionEvent) != MotionEvent.ACTION_DOWN) {
            return false;
        }
        this.dragListener.onStartDrag(viewHolder);
        // Returns false in both cases so the touch is not consumed and the handle's normal touch
        // handling still runs.
        return false;
    }

    private void onSettingsClicked(ViewHolder viewHolder, View view) {
        AppLogger.logInfo("RecyclerViewAdapter", "Settings button selected.");
        if (this.callback != null) {
            this.callback.onViewClicked(view, viewHolder.getAdapterPosition());
        }
    }

    private void bindClickListeners(ViewHolder viewHolder) {
        // Set on every bind because holders are recycled across positions. The lambdas capture the
        // holder, not a position.
        viewHolder.rootView.setOnClickListener(view -> onRowClicked(viewHolder, view));
        viewHolder.rootView.setOnLongClickListener(view -> onRowLongClicked(viewHolder, view));
    }

    private void bindIndex(ViewHolder viewHolder) {
        if (this.showIndex && viewHolder.indexView != null) {
            viewHolder.indexView.setVisibility(View.VISIBLE);
            // Shows a 1-based number: the row bound at position 0 shows "1", and position 9 shows
            // "10".
            viewHolder.indexView.setText(String.valueOf(viewHolder.position + 1));
        }
    }

    /**
     * The icon and the text image are exclusive. An item with an icon shows the icon and hides the
     * text image; one without an icon shows its title as a text image and hides the icon.
     */
    private void bindSimpleItem(ViewHolder viewHolder, ListItem listItem) {
        bindTextImage(viewHolder, listItem);
        bindIcon(viewHolder, listItem);
    }

    private void bindIcon(ViewHolder viewHolder, ListItem listItem) {
        if (viewHolder.iconView != null) {
            if (listItem.hasIcon()) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                listItem.setIcon(this.context, viewHolder.iconView, this.showIcons);
                return;
            }
            viewHolder.iconView.setVisibility(View.GONE);
        }
    }

    private void bindDragHandle(ViewHolder viewHolder) {
        if (this.dragEnabled) {
            // This default message covers a present handle with no listener, in which case the
            // handle is shown but does nothing. The else branch replaces the message when the
            // handle itself is missing.
            String message = "mDragListener is null.";
            if (viewHolder.dragHandle != null) {
                viewHolder.dragHandle.setVisibility(View.VISIBLE);
                if (this.dragListener != null) {
                    viewHolder.dragHandle.setOnTouchListener((view, motionEvent) -> onHandleTouch(viewHolder, view, motionEvent));
                    return;
                }
            } else {
                message = "handleView view is null.";
            }
            AppLogger.logError("RecyclerViewAdapter", message);
        }
    }

    private void bindSettingsButton(ViewHolder viewHolder) {
        // Of the two types that call this, only SIMPLE_1 layouts look up ibSettings. For ALBUM
        // rows the button is null, so an error is logged whenever showSettings is true.
        if (this.showSettings) {
            if (viewHolder.settingsButton != null) {
                viewHolder.settingsButton.setVisibility(View.VISIBLE);
                viewHolder.settingsButton.setOnClickListener(view -> onSettingsClicked(viewHolder, view));
                return;
            }
            AppLogger.logError("RecyclerViewAdapter", "settingsImageButton is null.");
        }
    }

    /**
     * Only SIMPLE_2 and DASHBOARD holders look up subtitleView, and only those types call this.
     */
    private void bindSubtitle(ViewHolder viewHolder, int position) {
        int visibility;
        String primaryLabel = this.items.get(position).getPrimaryLabel();
        if (primaryLabel == null || primaryLabel.isEmpty()) {
            // Dashboard rows keep the subtitle space, other lists collapse it
            visibility = this.listType == ListType.DASHBOARD ? View.INVISIBLE : View.GONE;
        } else {
            viewHolder.subtitleView.setText(primaryLabel);
            visibility = View.VISIBLE;
        }
        viewHolder.subtitleView.setVisibility(visibility);
    }

    private void bindTextImage(ViewHolder viewHolder, ListItem listItem) {
        // ALBUM and DASHBOARD holders never look up a text image, so for them this does nothing.
        if (viewHolder.textImageView != null) {
            if (listItem.hasIcon()) {
                viewHolder.textImageView.setVisibility(View.GONE);
                return;
            }
            viewHolder.textImageView.setVisibility(View.VISIBLE);
            viewHolder.textImageView.setText(listItem.getTitle());
        }
    }

    /**
     * Fields are public and read by the adapter's binders. position is rewritten on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public View rootView;
        public TextView titleView;
        public TextView albumView;
        public TextView artistView;
        public ImageButton settingsButton;
        public TextView indexView;
        public TextView lengthView;
        public TextView subtitleView;
        public ImageView dragHandle;
        public ImageView iconView;
        public TextToImageView textImageView;

        public ViewHolder(View view) {
            super(view);
            this.rootView = view;
            // Looks up only the views the chosen layout has; any id missing from that layout
            // leaves its field null.
            if (RecyclerViewAdapter.this.listType == ListType.SIMPLE_1) {
                this.iconView = view.findViewById(R.id.ivListIcon);
                this.textImageView = view.findViewById(R.id.textToImageView);
                this.titleView = view.findViewById(R.id.tvListName);
                this.settingsButton = view.findViewById(R.id.ibSettings);
            } else if (RecyclerViewAdapter.this.listType == ListType.SONG) {
                this.dragHandle = view.findViewById(R.id.handle);
                this.indexView = view.findViewById(R.id.tvAudioIndex);
                this.titleView = view.findViewById(R.id.songName);
                this.lengthView = view.findViewById(R.id.songLength);
                this.artistView = view.findViewById(R.id.artistName);
                this.albumView = view.findViewById(R.id.albumName);
            } else if (RecyclerViewAdapter.this.listType == ListType.ALBUM) {
                this.iconView = view.findViewById(R.id.ivListIcon);
                this.titleView = view.findViewById(R.id.tvTitle);
            } else if (RecyclerViewAdapter.this.listType == ListType.SIMPLE_2) {
                this.iconView = view.findViewById(R.id.ivListIcon);
                this.textImageView = view.findViewById(R.id.textToImageView);
                this.titleView = view.findViewById(R.id.tvListName);
                this.subtitleView = view.findViewById(R.id.tvListSubName);
            } else if (RecyclerViewAdapter.this.listType == ListType.DASHBOARD) {
                this.iconView = view.findViewById(R.id.ivListIcon);
                this.titleView = view.findViewById(R.id.tvListName);
                this.subtitleView = view.findViewById(R.id.tvListSubName);
            } else {
                AppLogger.logError("RecyclerViewAdapter", "Unknown list type requested.");
            }
        }

        @Override
        public String toString() {
            // Adds the title text to the default description when a title view exists.
            if (this.titleView != null) {
                return super.toString() + " '" + this.titleView.getText() + "'";
            }
            AppLogger.logError("RecyclerViewAdapter", "titleTextView is null.");
            return super.toString();
        }
    }

    /**
     * The list is kept by reference, so addItem and removeItem change the caller's list too.
     */
    public RecyclerViewAdapter(Context context, List<ListItem> list, ListType listType, ViewEventListener viewEventListener) {
        this.items = list;
        this.context = context;
        this.callback = viewEventListener;
        this.listType = listType;
        this.showIcons = true;
        // NO_POSITION means no row is highlighted.
        this.highlightedPosition = RecyclerView.NO_POSITION;
        // A null type falls back to SIMPLE_1 so layout inflation and holder lookups always have a
        // type.
        if (listType == null) {
            AppLogger.logInfo("RecyclerViewAdapter", "Requested list type is null.");
            this.listType = ListType.SIMPLE_1;
        }
    }

    /**
     * Only appends to the list; no change notification is sent from here.
     */
    public void addItem(ListItem listItem) {
        this.items.add(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Any failure while binding a row, such as a null child view, is logged and reported
        // rather than crashing the RecyclerView. The row can be left partly bound.
        try {
            // Stored first because bindIndex reads it.
            viewHolder.position = position;
            bindBackground(viewHolder, position);
            viewHolder.titleView.setText(this.items.get(position).getTitle());
            bindTypeface(viewHolder, position);
            bindClickListeners(viewHolder);
            // The two ifs are independent. SIMPLE_1 and ALBUM get the icon or text image plus the
            // settings button. SIMPLE_2 and DASHBOARD get the same image handling plus the
            // subtitle. SONG rows fill album, artist and length and add the drag handle and index.
            if (this.listType == ListType.SIMPLE_1 || this.listType == ListType.ALBUM) {
                bindSimpleItem(viewHolder, this.items.get(position));
                bindSettingsButton(viewHolder);
            }
            if (this.listType == ListType.SIMPLE_2 || this.listType == ListType.DASHBOARD) {
                bindSimpleItem(viewHolder, this.items.get(position));
                bindSubtitle(viewHolder, position);
            } else if (this.listType == ListType.SONG) {
                // For songs the primary label is shown as the album, the secondary as the artist
                // and the tertiary as the length.
                viewHolder.albumView.setText(this.items.get(position).getPrimaryLabel());
                viewHolder.artistView.setText(this.items.get(position).getSecondaryLabel());
                viewHolder.lengthView.setText(this.items.get(position).getTertiaryLabel());
                bindDragHandle(viewHolder);
                bindIndex(viewHolder);
            }
        } catch (Exception e) {
            AppLogger.logError("RecyclerViewAdapter", "Error binding view: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Inflated with the parent's context and attachToRoot false, since RecyclerView attaches
        // rows itself.
        if (this.listType == ListType.SIMPLE_1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_list_item_simple, viewGroup, false);
        } else if (this.listType == ListType.SONG) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_list_item_song, viewGroup, false);
        } else if (this.listType == ListType.ALBUM) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_list_item_album, viewGroup, false);
        } else if (this.listType == ListType.SIMPLE_2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_list_item_simple_2, viewGroup, false);
        } else if (this.listType == ListType.DASHBOARD) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_list_item_dashboard, viewGroup, false);
        } else {
            AppLogger.logError("RecyclerViewAdapter", "Invalid list type requested. " + this.listType);
            return new ViewHolder(viewGroup);
        }
        return new ViewHolder(view);
    }

    public void removeItem(int position) {
        // Removes only when position is at most size-1: with 3 items, positions 0 to 2 are removed
        // and 3 is ignored. notifyItemRemoved lets RecyclerView animate just that row and shift
        // the later ones.
        if (this.items != null && this.items.size() - 1 >= position) {
            this.items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Only stores the position; rows pick it up in bindBackground the next time they are bound.
     */
    public void setHighlightedPosition(int position) {
        this.highlightedPosition = position;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    /**
     * Replaces the list reference without a notification, so rows already on screen keep their old
     * content until they are rebound.
     */
    public void setItems(ArrayList<ListItem> arrayList) {
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public ListItem getItem(int position) {
        // A position past the end, or a null list, gives null instead of throwing.
        if (this.items == null || this.items.size() - 1 < position) {
            return null;
        }
        return this.items.get(position);
    }

    public String getItemTitle(int position) {
        // A position past the end, or a null list, gives a fixed placeholder text instead of a
        // title.
        if (this.items == null || this.items.size() - 1 < position) {
            return "Menu Item is null";
        }
        return this.items.get(position).getTitle();
    }
}
