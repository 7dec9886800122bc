/*
 * Runs a normal SeekBar on swapped axes: measure and size callbacks swap width and height, drawing
 * rotates the canvas, and touch handling computes progress from the vertical position. The
 * listener is kept here instead of in the superclass, so every change and tracking callback comes
 * from onTouchEvent.
 */
package com.welretor.audioswipe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.welretor.audioswipe.audioswipe.Logger;

/**
 * SeekBar that is drawn and dragged vertically.
 */
public class VerticalSeekBar extends SeekBar {
    private int currentProgress = 0;
    private OnSeekBarChangeListener seekBarChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass takes the height as its length, laying its track along the view's
        // vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its results are swapped back to the
        // view's real size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating -90 degrees then shifting by the height keeps the drawing inside the view, with
        // progress growing from bottom to top.
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);

                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(this);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Inverted so the top is maximum: with max 100 and height 400, y of 100 gives 100
                // - 25 = 75. Touches outside the view give out-of-range numbers that setProgress
                // clamps, so the listener receives getProgress().
                currentProgress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(currentProgress);
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onProgressChanged(this, getProgress(), true);
                }
                // Rerunning the size pass makes the superclass recompute its drawable positions
                // for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.debug("VerticalSeekBar", "Progress bar Cancel.");
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(this);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }
}
