/*
 * Decides whether a path names an audio file by lowercasing it with the default locale and
 * matching its ending against a fixed list of extensions, so "Track.MP3" passes and a path with no
 * listed ending fails.
 */
package audio.scan;

import java.util.Locale;

public class AudioFileFilter {
    public static boolean isAudioFile(String filePath) {
        // A null path throws here. Only the local copy is lowercased; the caller's string is left
        // as it was.
        filePath = filePath.toLowerCase(Locale.getDefault());
        return filePath.endsWith(".mp3")
                || filePath.endsWith(".3gp")
                || filePath.endsWith(".m4a")
                || filePath.endsWith(".aac")
                || filePath.endsWith(".flac")
                || filePath.endsWith(".mid")
                || filePath.endsWith(".xmf")
                || filePath.endsWith(".mxmf")
                || filePath.endsWith(".rtttl")
                || filePath.endsWith(".rtx")
                || filePath.endsWith(".ota")
                || filePath.endsWith(".imy")
                || filePath.endsWith(".ogg")
                || filePath.endsWith(".mkv")
                || filePath.endsWith(".opus")
                || filePath.endsWith(".wav");
    }
}
