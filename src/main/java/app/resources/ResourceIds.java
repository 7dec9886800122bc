package app.resources;

/**
 * Resource id arrays.
 */
public final class ResourceIds {

    /**
     * Each array holds exactly one id, so only index 0 is valid.
     */
    public static final int[] themeIds = new int[] {
        2130969169
    };

    public static final int[] layoutIds = new int[] {
        2130969324
    };

    public static final int[] styleIds = new int[] {
        2130969462
    };

}
