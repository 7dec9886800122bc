/*
 * Image view that always measures itself as a square. It lets the normal image measurement run,
 * then copies one measured side onto the other. The square flag, read from the styleable attribute
 * at index 0, picks which side is kept.
 */
package com.welretor.audioswipe.views.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welretor.audioswipe.audioswipe.AppLogger;

import app.resources.ResourceIds;

public class SquareImageView extends AppCompatImageView {

    /**
     * Stays false unless the layout sets the attribute, because the loop below only visits
     * attributes that were given.
     */
    public boolean square;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, ResourceIds.squareImageViewAttrs);

        if (attributeArray == null) {
            AppLogger.logError("SquareImageView", "No attributes available.");
            return;
        }

        for (int i = 0, n = attributeArray.getIndexCount(); i < n; i++) {
            int attr = attributeArray.getIndex(i);

            // The only attribute read is the one at index 0 of the styleable
            if (attr == 0) {
                square = attributeArray.getBoolean(i, true);
            }
        }

        attributeArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int finalWidth, finalHeight;

        // Both sides get the same value, so a 300 by 200 measurement becomes 300 by 300 when
        // square is true and 200 by 200 when false.
        if (square) {
            finalWidth = getMeasuredWidth();
            finalHeight = getMeasuredWidth();
        } else {
            finalWidth = getMeasuredHeight();
            finalHeight = getMeasuredHeight();
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }
}
