/*
 * Adapts a list of ListItem rows into a dashboard menu for an AdapterView. It inflates or reuses
 * one row layout per position and fills the row's icon, title and subtitle. Taps and long-presses
 * on a row go to the ViewEventListener given at construction, along with the row's position. The
 * list starts empty and is replaced as a whole through setItems, which also triggers a redraw.
 * getCount and getView both read that current list.
 */
package com.welretor.audioswipe.views.custom_views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.SquareImageView;

import app.callbacks.ViewEventListener;

import java.util.ArrayList;

public class DashboardMenuAdapter extends BaseAdapter {
    /**
     * Receives row taps as onItemSelected and long-presses as onViewClicked.
     */
    private final ViewEventListener callback;
    private final Context context;
    private ArrayList<ListItem> items;

    public DashboardMenuAdapter(Context context, ViewEventListener viewEventListener) {
        this.context = context;
        this.callback = viewEventListener;
        this.items = new ArrayList<>();
    }

    private void onItemClick(int position, View view) {
        this.callback.onItemSelected(position);
    }

    /**
     * Returns true so the long-press is consumed and the row's click listener does not also fire
     * for the same press. It passes the row view captured at bind time, not the view the listener
     * reports.
     */
    private boolean onItemLongClick(View view, int position, View clickedView) {
        this.callback.onViewClicked(view, position);
        return true;
    }

    private void bindIcon(View view, ListItem item) {
        ImageView imageView = (SquareImageView) view.findViewById(R.id.ivListIcon);
        if (item.hasIcon()) {
            imageView.setVisibility(View.VISIBLE);
            item.setIcon(this.context, imageView, false);
            return;
        }
        // GONE removes the icon's space from the layout, while a missing subtitle is only hidden
        // and keeps its space.
        imageView.setVisibility(View.GONE);
    }

    private void bindSubtitle(View view, ListItem item) {
        int visibility;
        TextView textView = view.findViewById(R.id.tvListSubName);
        String primaryLabel = item.getPrimaryLabel();
        if (primaryLabel != null && !primaryLabel.isEmpty()) {
            textView.setText(primaryLabel);
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        textView.setVisibility(visibility);
    }

    private void bindTitle(View view, ListItem item) {
        ((TextView) view.findViewById(R.id.tvListName)).setText(item.getTitle());
    }

    @Override
    public ListItem getItem(int position) {
        // An out-of-range position, negative or at or past the end, is logged and gives null
        // rather than throwing; with 5 items, position 5 logs "5/5".
        if (position < getCount() && position >= 0) {
            return this.items.get(position);
        }
        AppLogger.logError("DashboardMenuAdapt.", "Requested item is out of items range: " + position + "/" + getCount());
        return null;
    }

    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // A recycled row (non-null view) is rebound in place, and only a missing one is
            // inflated. attachToRoot is false because the list attaches rows itself.
            if (view == null) {
                itemView = layoutInflater.inflate(R.layout.fragment_list_item_dashboard, viewGroup, false);
            } else {
                itemView = view;
            }
            // Assigned before binding, so a failure while binding still returns the reused or
            // inflated row.
            view = itemView;
            ListItem item = this.items.get(position);
            bindIcon(itemView, item);
            bindTitle(itemView, item);
            bindSubtitle(itemView, item);
            // Listeners are reset on each bind so a recycled row reports its new position, not the
            // one it first showed.
            itemView.setOnClickListener(clickedView -> onItemClick(position, clickedView));
            itemView.setOnLongClickListener(clickedView -> onItemLongClick(itemView, position, clickedView));
        } catch (Exception e) {
            AppLogger.logError("DashboardMenuAdapt.", "Could not get the view for position: " + position + " : " + e);
            AppLogger.reportNonFatal(e);
        }
        return view;
    }
}
