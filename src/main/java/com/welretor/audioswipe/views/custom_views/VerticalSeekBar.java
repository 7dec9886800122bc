/*
 * Seek bar shown vertically by swapping width and height in measurement and size handling, then
 * rotating the canvas before the normal horizontal drawing. Touches are handled here. A move sets
 * progress from the vertical position, while down and up or cancel bracket the drag. Each step is
 * forwarded to the stored listener, and the parent is kept from taking the gesture.
 */
package com.welretor.audioswipe.views.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Held here and not passed to the superclass, so the listener hears only the touch-driven
     * changes made by this class.
     */
    private SeekBar.OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean hasListener() {
        return mListener != null;
    }

    private void setProgressFromTouch(int max, float y, int height) {
        // y grows downwards, so the top of the view maps to the maximum
        int progress = max - (int) (max * y / height);

        // With max 100 and height 400, a touch at y 100 gives 75. Touches above or below the view
        // give values outside 0 to max, which setProgress clamps.
        setProgress(progress);
        if (hasListener()) {
            mListener.onProgressChanged(this, getProgress(), true);
        }
        // Re-runs size handling with the current size so the superclass recomputes the thumb
        // position for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    private void beginDrag() {
        // Keeps scrolling parents from taking over the drag once it starts; endDrag releases this
        // after notifying the listener.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (hasListener()) {
            mListener.onStartTrackingTouch(this);
        }
    }

    private void endDrag() {
        if (hasListener()) {
            mListener.onStopTrackingTouch(this);
        }
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees stands the horizontal bar upright with its start at the bottom,
        // and translating by minus the height brings it back inside the view bounds.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped so the superclass measures a horizontal bar whose length is
        // this view's height, and the result is then swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The bar is drawn rotated, so width and height are swapped
        super.onSizeChanged(height, width, oldHeight, oldWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            // A press alone does not move the thumb; progress changes only on ACTION_MOVE.
            case MotionEvent.ACTION_DOWN:
                beginDrag();
                break;
            case MotionEvent.ACTION_UP:
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(getMax(), event.getY(), getHeight());
                break;
        }
        // Consumes every event while enabled so the later move and up events of the gesture arrive
        // here.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener mListener) {

        this.mListener = mListener;
    }
}
