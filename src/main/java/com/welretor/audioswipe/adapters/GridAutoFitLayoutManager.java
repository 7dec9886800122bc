package com.welretor.audioswipe.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ec;
import android.support.v7.widget.ei;
import android.util.TypedValue;

/** Automatically expands columns to fill width. */
public class GridAutoFitLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean columnWidthChanged = true;

    /**
     * Span count starts at 1 and is recomputed on the first layout pass, because
     * columnWidthChanged starts true.
     */
    public GridAutoFitLayoutManager(Context context, int columnWidth) {
        /* Initially set spanCount to 1, will be changed automatically later. */
        super(context, 1);
        setColumnWidth(resolveColumnWidth(context, columnWidth));
    }

    public GridAutoFitLayoutManager(Context context, int columnWidth,
                                    int orientation, boolean reverseLayout) {
        /* Initially set spanCount to 1, will be changed automatically later. */
        super(context, 1, orientation, reverseLayout);
        setColumnWidth(resolveColumnWidth(context, columnWidth));
    }

    /** Falls back to 48dp when no positive column width is given. */
    private int resolveColumnWidth(Context context, int columnWidth) {
        if (columnWidth <= 0) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        } else {
            return columnWidth;
        }
    }

    /**
     * Non-positive or unchanged widths are ignored, so a recompute is only queued for a real
     * change.
     */
    public void setColumnWidth(int newColumnWidth) {
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    /** Recomputes the span count from the available space before laying out children. */
    @Override
    public void c(ec recycler, ei state) {
        // The columnWidth > 0 check keeps the division below from dividing by zero.
        if (columnWidthChanged && columnWidth > 0) {
            int totalSpace;
            // Orientation 1 is vertical.
            if (f() == 1) {
                totalSpace = w() - A() - y();
            } else {
                totalSpace = x() - z() - B();
            }
            // Whole columns only, never below 1: 1000 / 144 gives 6 columns, 100 / 144 gives 1.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            a(spanCount);
            // Later passes reuse this span count until setColumnWidth or markColumnWidthStale
            // raises the flag again.
            columnWidthChanged = false;
        }
        super.c(recycler, state);
    }

    /**
     * Forces a span count recompute on the next layout pass without changing the width.
     */
    public void markColumnWidthStale(){
        columnWidthChanged = true;
    }
}
