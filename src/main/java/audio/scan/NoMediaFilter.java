/*
 * Tells whether a file name is .nomedia, ignoring letter case.
 */
package audio.scan;

import java.util.Locale;

public class NoMediaFilter {
    public static boolean isNoMediaFile(String fileName) {
        return fileName.toLowerCase(Locale.getDefault()).equals(".nomedia");
    }
}
