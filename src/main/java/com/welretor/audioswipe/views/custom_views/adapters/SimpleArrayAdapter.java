/*
 * Fills the rows of an AdapterView from ListItem objects, showing each item's title both as text
 * and in a TextToImageView. Rows are inflated from the simple item layout through the Activity's
 * inflater. Their child views are cached in an ItemHolder stored as the row's tag, so recycled
 * rows skip the lookups. The same list is passed to ArrayAdapter, which counts positions from it,
 * while getView reads items from it directly.
 */
package com.welretor.audioswipe.views.custom_views.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.TextToImageView;

import java.util.List;

public class SimpleArrayAdapter extends ArrayAdapter<ListItem> {
    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context context;
    private int itemLayout = R.layout.fragment_list_item_simple;
    private List<ListItem> items;
    private boolean multiSelect;

    /**
     * Cached per row through setTag, so findViewById runs only when a row is first inflated.
     */
    static class ItemHolder {
        CheckBox checkBox;
        TextToImageView textImage;
        TextView titleView;
    }

    public SimpleArrayAdapter(Context context, List<ListItem> list) {
        super(context, R.layout.fragment_list_item_simple, list);
        this.context = context;
        this.items = list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View itemView;
        ItemHolder itemHolder;
        if (view == null) {
            itemView = ((Activity) this.context).getLayoutInflater().inflate(this.itemLayout, viewGroup, false);
            itemHolder = new ItemHolder();
            itemHolder.textImage = itemView.findViewById(R.id.textToImageView);
            itemHolder.checkBox = itemView.findViewById(R.id.multiSelectCheckBox);
            itemHolder.titleView = itemView.findViewById(R.id.tvListName);
            itemView.setTag(itemHolder);
        } else {
            itemView = view;
            // A recycled row carries the holder set when it was inflated above, so the tag is an
            // ItemHolder.
            itemHolder = (ItemHolder) view.getTag();
        }
        // A missing title or text image leaves the row unbound rather than failing; only the
        // checkbox may be absent.
        if (itemHolder.titleView == null || itemHolder.textImage == null) {
            AppLogger.logError("SimpleArrayAd.", "View elements are null.");
            return itemView;
        }
        ListItem item = this.items.get(position);
        if (item == null) {
            AppLogger.logError("SimpleArrayAd.", "ListItem is null.");
            return itemView;
        }
        itemHolder.titleView.setText(item.getTitle());
        itemHolder.textImage.setText(this.items.get(position).getTitle());
        // The checkbox is shown only when multiSelect is on and the layout has one. Otherwise the
        // row ends after the title, and an error is logged only if multiSelect was on.
        if (!this.multiSelect || itemHolder.checkBox == null) {
            if (this.multiSelect) {
                AppLogger.logError("SimpleArrayAd.", "The multi select view is null.");
            }
            return itemView;
        }
        itemHolder.checkBox.setVisibility(View.VISIBLE);
        // The listener only logs. Setting it on each bind replaces the one from the row's previous
        // position.
        itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppLogger.logInfo("SimpleArrayAd.", "Item checked.");
            }
        });
        return itemView;
    }
}
