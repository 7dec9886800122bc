/*
 * Builds a music folder for tests: library turns each spec into an album folder and calls wav,
 * which writes a 44-byte PCM header and then zeroed samples, the header that
 * MediaStoreProvider.durationMillis reads back.
 */
package host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Writes small silent WAV files laid out as <artist>/<album>/<NN> <title>.wav for the tests. */
public final class TestMusic {

    private TestMusic() {
    }

    /** Each spec is "artist/album/NN title/seconds". */
    public static File library(File root, String... specs) throws IOException {
        for (String spec : specs) {
            // Fewer than four parts throws ArrayIndexOutOfBoundsException, and a slash inside a
            // name shifts the parts.
            String[] part = spec.split("/");
            File album = new File(root, part[0] + "/" + part[1]);
            album.mkdirs();
            wav(new File(album, part[2] + ".wav"), Integer.parseInt(part[3]));
        }
        return root;
    }

    /** Three tracks by two artists on two albums. */
    public static File threeTracks(File root) throws IOException {
        return library(root, "Alpha Band/First Light/01 Morning/3", "Alpha Band/First Light/02 Noon/4",
                "Beta Duo/Night Songs/01 Evening/5");
    }

    public static void wav(File file, int seconds) throws IOException {
        // 16-bit mono at 8000 Hz is 16000 bytes a second, so 3 seconds gives 48000 data bytes and
        // a RIFF size of 48036, which is read back as 3000 ms.
        int rate = 8000, dataSize = rate * 2 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
    }
}
