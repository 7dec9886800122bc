package com.welretor.audioswipe.views.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.welretor.audioswipe.audioswipe.AppLogger;

import app.resources.ResourceIds;

public class MaxHeightRelativeLayout extends RelativeLayout {
    public static String TAG = "MaxHeightRL";
    /**
     * This value is used when the attribute is absent.
     */
    private int defaultMaxHeight = 500;
    private int maxHeight = defaultMaxHeight;

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only index 0 of ResourceIds.maxHeightRelativeLayoutAttrs is read, as an integer. Any other
        // index is ignored.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, ResourceIds.maxHeightRelativeLayoutAttrs);

        if (attributeArray == null) {
            AppLogger.logError(TAG, "No attributes available.");
            return;
        }
        final int attributeCount = attributeArray.getIndexCount();
        for (int i = 0; i < attributeCount; ++i)
        {
            int attr = attributeArray.getIndex(i);
            switch(attr)
            {
                case 0:
                    this.maxHeight = attributeArray.getInteger(i, this.defaultMaxHeight);
                    break;
            }
        }
        attributeArray.recycle();
    }


    private int dpToPx(final int dp){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, 500 dp at density 2.0 gives 1000 px, with fractions truncated.
        return (int) (dp * displayMetrics.density);
    }

    /**
     * When the offered height exceeds maxHeight, the layout is remeasured as AT_MOST
     * maxHeight converted from dp. Otherwise the parent's spec passes through unchanged.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {

        // Get actual view height.
        final int offeredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Limit to the max height when the view is taller than the max height.
        final int restrictedHeightSpec = (offeredHeight > this.maxHeight) ?
                View.MeasureSpec.makeMeasureSpec(
                        dpToPx(this.maxHeight),
                        View.MeasureSpec.AT_MOST) :
                heightMeasureSpec;

        // Measure new view height with old width and new height.
        super.onMeasure (widthMeasureSpec, restrictedHeightSpec);
    }
}
