/*
 * Callback that the directory scan calls with each audio file it finds.
 */
package audio.scan;

import java.io.File;

public interface FileFoundListener {
    void accept(File file);
}
