package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;
import com.welretor.audioswipe.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import host.AppHost;
import host.TestMusic;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());

    @Test
    public void explore() throws Exception {
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
        Activity main = host.startMainScreen();
        org.robolectric.shadows.ShadowLog.stream = System.out; for (String cat : new String[]{"Artists"}) {
            shadowOf(main).clickMenuItem(R.id.menu_music_library);
            AppHost.idle();
            System.out.println("LIB " + AppHost.visibleTexts(main));
            System.out.println("TAP " + AppHost.tapText(main, cat));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            AppHost.idle();
            System.out.println("FR " + AppHost.visibleFragments(((AppCompatActivity) main).getSupportFragmentManager()));
            System.out.println("TX " + AppHost.visibleTexts(main));
            SettingsScreens.close(main);
        }
    }
}
