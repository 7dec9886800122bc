/*
 * Draws a text string, normally centred, whose content arrives through onTimeChanged from a
 * ClockTickHelper; setting the text invalidates the view so onDraw runs again. While not paused,
 * every draw recentres the text. While paused, each draw instead shifts it by a fixed step and
 * reverses direction at the view edges. The size recorded in onSizeChanged feeds both the centring
 * and the edge checks.
 */
package com.welretor.audioswipe.views.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welretor.audioswipe.R;

import app.ui.helpers.ClockTickHelper;

public class ClockView extends View implements ClockTickHelper.ClockTickListener{
    private String          text;
    private Paint           textPaint;
    /**
     * x is the left of the text and y its baseline, as passed to drawText.
     */
    private float           x, y;
    private int             xSpeed, ySpeed;
    private int             viewWidth;
    private int             viewHeight;
    /**
     * Forces the first draw to centre the text even when paused, so movement starts from the
     * middle rather than from 0,0.
     */
    private boolean         firstFrame;
    private boolean         paused;
    private ClockTickHelper ticker;

    public ClockView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.xSpeed = 50;
        this.ySpeed = 50;
        this.firstFrame = true;
        this.text = "";
        this.x = 0;
        this.y = 0;
        this.paused = false;

        init();
    }

    /**
     * Updates the position of the text.
     */
    private void updatePosition() {
        // Centres horizontally and puts the baseline half the text height below the middle: with a
        // 1080 by 1920 view and text bounds of 300 by 100, x is 540 minus 150, 390, and y is 960
        // plus 50, 1010.
        this.x = (this.viewWidth >> 1) - getTextWidth(this.text, this.textPaint)/2;
        this.y = (this.viewHeight >> 1) + getTextHeight(this.text, this.textPaint)/2;

    }

    /**
     * Gets the height of the given string and paint.
     * @param text Text.
     * @param paint Paint TextPaint.
     * @return float Height of the text.
     */
    private float getTextHeight(final String text,
                                final Paint paint) {
        // getTextBounds gives the tight box of the drawn glyphs, so the measured height and width
        // change with the characters shown.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Gets the width of the given string and paint.
     * @param text Text.
     * @param paint Paint TextPaint.
     * @return float Width of the text.
     */
    private float getTextWidth(final String text, final Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * Initialises ClockView instance.
     */
    private void init() {
        // The helper is given this view, which implements ClockTickListener, so ticks come back
        // through onTimeChanged.
        this.ticker = new ClockTickHelper(this);
        this.textPaint = new Paint();
        this.textPaint.setStyle(Paint.Style.STROKE);
        this.textPaint.setStrokeWidth(2);
        this.textPaint.setColor(Color.WHITE);
        // The paint must exist before this call because setSize writes its text size; 2 selects
        // the medium size.
        setSize(2);
    }

    @Override
    public void onTimeChanged(String text) {
        setText(text);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void startTicker() {
        this.ticker.startTicking(getContext());
    }

    public void stopTicker() {
        this.ticker.stopTicking(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.firstFrame || !this.paused) {
            updatePosition();
            this.firstFrame = false;
        } else {
            // Each paused draw moves the text by speed times 500 over 1000: with the starting
            // speed of 50 that is 25 pixels on each axis.
            this.x += (xSpeed * 500/1000.0f);
            this.y += (ySpeed * 500/1000.0f);
        }

        // Reversing the sign at either edge makes the next paused draw move back the other way.
        if (this.y <= 0 || this.y + getTextHeight(this.text, this.textPaint)/2 >= this.viewHeight) {
            ySpeed *= -1;
        }

        if (this.x <= 0 ||
                this.x + getTextWidth(this.text, this.textPaint) >= this.viewWidth) {
            xSpeed *= -1;
        }

        canvas.drawText(this.text, this.x, this.y, this.textPaint);
    }

    @Override
    protected void onSizeChanged(final int w,
                                 final int h,
                                 final int oldw,
                                 final int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSize(int size) {
        float textSize;
        // Sizes 1, 2 and 3 choose the small, medium and large dimension; any other value, such as
        // 0, falls back to medium.
        switch (size) {
            case 3:
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        getResources().getDimension(R.dimen.dashboard_clock_large),
                        getResources().getDisplayMetrics());
                break;
            case 2:
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        getResources().getDimension(R.dimen.dashboard_clock_medium),
                        getResources().getDisplayMetrics());
                break;
            case 1:
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        getResources().getDimension(R.dimen.dashboard_clock_small),
                        getResources().getDisplayMetrics());
                break;
            default:
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        getResources().getDimension(R.dimen.dashboard_clock_medium),
                        getResources().getDisplayMetrics());
        }

        this.textPaint.setTextSize(textSize);
    }

    public void setText(final String text) {
        this.text = text;
        invalidate();
    }
}
