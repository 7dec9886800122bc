/*
 * Grid layout manager that sets its column count to fit a column width given in dp. The width is
 * stored in pixels. On the next layout pass the span count is recomputed once from the available
 * space, and requestSpanRecalc or a new width arms that recomputation again.
 */
package com.welretor.audioswipe.views.custom_views.adapters;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager that picks its span count from a fixed column width
 */
public class GridAutoFitLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean needsSpanUpdate = true;

    public GridAutoFitLayoutManager(Context context, int columnWidthDp) {
        super(context, 1);
        setColumnWidth(dpToPx(context, columnWidthDp));
    }

private int dpToPx(Context ctx, int dp) {
        // A zero or negative width falls back to 96 dp.
        int safeDp = dp > 0 ? dp : 96;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, safeDp, ctx.getResources().getDisplayMetrics());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (this.needsSpanUpdate && this.columnWidth > 0) {
            int totalSpace;
            int padding;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight();
                padding = getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop();
                padding = getPaddingBottom();
            }

            // With a 1080 pixel wide list, 16 pixels of padding on each side and 300 pixel
            // columns, (1080 - 16 - 16) / 300 gives 3 spans. The floor of 1 keeps a too-narrow or
            // not yet sized list at one column.
            int spanCount = Math.max(1, (totalSpace - padding) / this.columnWidth);
            setSpanCount(spanCount);
            // Later layouts reuse this count until requestSpanRecalc or a new column width sets
            // the flag again.
            this.needsSpanUpdate = false;
        }

        super.onLayoutChildren(recycler, state);
    }

    public void requestSpanRecalc() {
        this.needsSpanUpdate = true;
    }

    public void setColumnWidth(int columnWidth) {
        // Ignores zero, negative and unchanged widths, so only a real change triggers a new span
        // count.
        if (columnWidth > 0 && columnWidth != this.columnWidth) {
            this.columnWidth = columnWidth;
            this.needsSpanUpdate = true;
        }
    }
}
