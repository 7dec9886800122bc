/*
 * Draws a thin rounded handle at the right edge of this view and turns drags on it into jumps of
 * an attached RecyclerView. Until setRecyclerView attaches a list, nothing is drawn and touches go
 * to the base View. Once a list is attached, its scroll listener redraws the handle whenever the
 * list moves, and onDraw places the handle from the list's scroll offset. During a drag,
 * onTouchEvent passes the finger's y to scrollTo, which picks the item at that fraction and stores
 * the fraction so that onDraw follows the finger instead. A list whose content fits on screen, or
 * a view shorter than the handle, disables both drawing and touch handling.
 */
package com.welretor.audioswipe.views.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretor.audioswipe.audioswipe.AppLogger;

/**
 * A fast-scroll handle for a vertical RecyclerView. Placed beside the list (usually along its
 * right edge, matching its height), it draws a handle where the list is scrolled to, and dragging
 * the handle scrolls the list to the same point. The handle is hidden while the whole list fits on
 * screen.
 */
public class FastScroller extends View {

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handleRect = new RectF();
    private final float handleHeight;
    private final float handleWidth;

    private RecyclerView recyclerView;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is set, onDraw uses
     * dragFraction and the scroll listener skips its redraws.
     */
    private boolean dragging;
    // Where the finger holds the handle, as a fraction of the track, while dragging.
    private float dragFraction;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // Follows the list unless the handle itself is moving it.
            if (!dragging) {
                invalidate();
            }
        }
    };

    /**
     * Sizes are fixed in dp when the view is built and converted with the display density, e.g.
     * 144 × 18 px at density 3.
     */
    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleHeight = dpToPx(48);
        handleWidth = dpToPx(6);

        // The handle takes the theme's accent colour.
        TypedValue value = new TypedValue();
        // resolveAttribute with resolveRefs true follows theme references, so value.data holds the
        // resolved colour; gray is used when the theme has no colorAccent.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            handlePaint.setColor(value.data);
        } else {
            handlePaint.setColor(Color.GRAY);
        }
    }

    /**
     * Attaches the handle to the list it scrolls. A later call moves it to the new list.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        // Unhooking the old list first stops its scrolling from redrawing this view.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            AppLogger.logError("FastScroller", "The recycler view is null.");
        }
        // Redraws at once so the handle appears or disappears to match the new list.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isScrollable()) {
            return;
        }
        // The top ranges from 0 to the view height minus the handle height, so at fraction 1 the
        // handle's bottom meets the view's bottom; e.g. a 600 px view with a 144 px handle at
        // fraction 0.5 gives a top of 228.
        float top = (dragging ? dragFraction : scrollFraction()) * (getHeight() - handleHeight);
        float right = getWidth() - getPaddingRight();
        handleRect.set(right - handleWidth, top, right, top + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2, handleWidth / 2, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isScrollable()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops parent views from intercepting the following move events, so the drag
                // stays with this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch anywhere along the view jumps the list there, not only a touch on the
                // handle itself.
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag makes onDraw return to the list's real scroll position.
                dragging = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scrolls the list to the item at the same fraction of the list as y is of this view.
     */
    private void scrollTo(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount == 0) {
            return;
        }
        // The finger is taken as the handle's centre: y is shifted by half a handle, scaled to the
        // handle's travel and clamped to 0..1; e.g. y = 372 in a 600 px view with a 144 px handle
        // gives (372 − 72) / 456 ≈ 0.66.
        float fraction = Math.max(0f, Math.min(1f, (y - handleHeight / 2) / (getHeight() - handleHeight)));
        // Spreads the fraction over positions 0..itemCount − 1; e.g. 0.658 with 101 items gives
        // 65.8, which rounds to position 66.
        int position = Math.round(fraction * (itemCount - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With offset 0, the chosen item lands at the top edge; plain scrollToPosition only
        // scrolls until the item is visible somewhere.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        // Saved so that onDraw keeps the handle under the finger rather than where the list's
        // offset would put it.
        dragFraction = fraction;
        invalidate();
    }

    private boolean isScrollable() {
        // A scroll range larger than the extent means the content is taller than the visible area.
        return recyclerView != null && getHeight() > handleHeight
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    private float scrollFraction() {
        // The scroll offset is divided by the distance the list can scroll; a range of 0 or less
        // would divide by zero, so it yields 0.
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range));
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
