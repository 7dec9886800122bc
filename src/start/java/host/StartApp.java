/*
 * Runs under the Robolectric runner as a single test method. It reads system properties, seeds the
 * default shared preferences, and installs music and extra player apps through AppHost. It then
 * starts the app from its launcher and follows each activity it starts, one after another. Every
 * screen reached is reported to standard output, with a numbered PNG written to the output folder.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start command (not a test; `mvn test` does not run it): starts the app in Robolectric from its
 * launcher activity, as the phone does, on the music folder given as -Dmusic=DIR, and prints each screen
 * it reaches, with a PNG of it in -Dout=DIR (default target/start). -Dprefs=key=value,... sets settings first;
 * -Dplayers=package=Label,... installs other player apps (media routes); -Dlog=true prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        File out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // A missing or empty -Dprefs yields one empty entry, which has no '=' and is skipped.
        // Splitting with limit 2 keeps any later '=' in the value, so a=b=c stores "b=c" under a.
        for (String pair : System.getProperty("prefs", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                // Only the exact strings true and false become booleans. Everything else, numbers
                // included, is stored as a string.
                if (kv[1].equals("true") || kv[1].equals("false")) {
                    editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    editor.putString(kv[0], kv[1]);
                }
            }
        }
        // The settings are committed synchronously before the app is started, so its first screen
        // already reads them.
        editor.commit();
        AppHost host = new AppHost(app);
        String music = System.getProperty("music");
        if (music != null) {
            System.out.println("music: " + host.installMusic(new File(music)) + " files from " + music);
        }
        float hue = 0;
        for (String player : System.getProperty("players", "").split(",")) {
            String[] kv = player.split("=", 2);
            if (kv.length == 2) {
                // The hue grows by 120 before each use, so player apps get hues 120, 240, 360 and
                // onward, a third of a turn apart.
                host.installPlayerApp(kv[0], kv[1], android.graphics.Color.HSVToColor(new float[]{hue += 120, 1, 1}));
                System.out.println("player app: " + kv[0] + " \"" + kv[1] + "\"");
            }
        }
        Activity screen = host.startFromLauncher();
        // The loop ends when followStartedActivity returns null. Screens are numbered from 1 in
        // the order reached.
        for (int i = 1; screen != null; i++) {
            System.out.println("--- screen " + i);
            AppHost.report(screen, new File(out, "screen-" + i + ".png"), System.out);
            screen = host.followStartedActivity();
        }
    }
}
