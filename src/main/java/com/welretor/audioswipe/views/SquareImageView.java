/*
 * ImageView whose measure pass lets the superclass measure normally, then forces both sides to one
 * of the results, chosen by the matchWidth flag read from a custom XML attribute.
 */
package com.welretor.audioswipe.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welretor.audioswipe.StyleableIds;
import com.welretor.audioswipe.audioswipe.Logger;

/**
 * Image view that is kept square, sized by either its measured width or its measured height.
 */
public class SquareImageView extends ImageView {
    /**
     * Only the two-argument constructor reads it from attributes; the others leave it false, so
     * the view squares to its height. Setting it directly takes effect on the next measure.
     */
    public boolean matchWidth;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableIds.SquareImageView);

        if (styledAttributes == null) {
            Logger.error("SquareImageView", "No attributes available.");
        } else {
            int numStyledAttributes = styledAttributes.getIndexCount();

            for (int x = 0; x < numStyledAttributes; x++) {
                final int attr = styledAttributes.getIndex(x);

                switch (attr) {
                    // Index 0 of the styleable array is the matchWidth attribute; other indices
                    // are ignored.
                    case 0:
                        matchWidth = styledAttributes.getBoolean(x, true);
                        break;
                    default:
                        break;
                }

            }
            styledAttributes.recycle();
        }
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With matchWidth a 120x80 measurement becomes 120x120, otherwise 80x80.
        if (matchWidth) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }
}
