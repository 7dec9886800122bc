package app.resources;

import com.welretor.audioswipe.R;

/**
 * Resource id arrays: the attributes each custom view reads with obtainStyledAttributes.
 */
public final class ResourceIds {

    /**
     * Each array holds exactly one id, so only index 0 is valid.
     */
    public static final int[] maxHeightRelativeLayoutAttrs = new int[] {
        R.attr.maxHeightDp
    };

    public static final int[] squareImageViewAttrs = new int[] {
        R.attr.squareImage
    };

    public static final int[] textToImageViewAttrs = new int[] {
        R.attr.squareText
    };

}
