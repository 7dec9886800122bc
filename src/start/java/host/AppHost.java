/*
 * Simulates the device side for running the app under Robolectric. installMusic fills a MediaStore
 * provider and registers each file with PhoneMediaScanner, answerServiceBind routes the app's
 * media-browser bind to a lazily built AudioService, and launch and followStartedActivity bring up
 * activities and grant their permission requests. The AudioService controller is the one piece of
 * shared state: serviceFor builds it on the first start or bind, and both paths reuse it until
 * destroyService. Calls that run app code end with idle(), which drains the main looper so posted
 * work finishes before the caller inspects the screen with visibleTexts, tapText or report.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.media.MediaBrowserServiceCompat;

import com.welretor.audioswipe.activities.SplashActivity;
import com.welretor.audioswipe.audioswipe.audio_service.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import host.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app, under Robolectric: the device's media library filled from a music folder,
 * the media player knowing those files, the user's "allow" on the storage permission, the bind of the
 * app's own AudioService, and the activities that the app starts. The start command and the tests use it.
 */
public final class AppHost {

    private final Application app;
    private ServiceController<AudioService> service;

    public AppHost(Application app) {
        this.app = app;
        HostMediaSessions.reset();
    }

    /** Fills the media library from a folder of <artist>/<album>/<NN> <title>.<ext> files; the player learns their lengths. */
    public int installMusic(File folder) {
        // Registers MediaStoreProvider under the MediaStore authority so that the resolver queries
        // below and the app's own queries reach it; this must happen before addFolder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        int added = MediaStoreProvider.addFolder(app, folder);
        // Reads every row back by projection index (0 = _ID, 1 = DATA, 2 = DURATION) and passes
        // PhoneMediaScanner the path, a content URI built from the id, and the length.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                null, null, null)) {
            while (c.moveToNext()) {
                PhoneMediaScanner.makePlayable(c.getString(1),
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)), c.getInt(2));
            }
        }
        // This is the count from addFolder, not the number of rows the loop above visited.
        return added;
    }

    /**
     * Installs another player app on the phone: a package with a MEDIA_BUTTON receiver
     * (packageName + ".MediaButtonReceiver"), a launcher activity (packageName + ".MainActivity") and
     * an icon of one colour.
     */
    public ComponentName installPlayerApp(String packageName, String label, int iconColor) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Resource id 1 is bound below to a ColorDrawable, so loading this package's icon yields a
        // solid block of iconColor.
        info.applicationInfo.icon = 1;
        pm.installPackage(info);
        pm.addDrawableResolution(packageName, 1, new android.graphics.drawable.ColorDrawable(iconColor));
        ComponentName receiver = new ComponentName(packageName, packageName + ".MediaButtonReceiver");
        // The MEDIA_BUTTON filter lets package-manager queries for media-button receivers find
        // this app; the method returns the receiver's name, not the activity's.
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        // The MAIN/LAUNCHER filter lets queries for launchable activities find the package.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        return receiver;
    }

    /** Answers the app's bind of its media browser service with the app's own AudioService. */
    public void answerServiceBind() {
        ComponentName name = new ComponentName(app, AudioService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        // The registration matches only a bind intent with exactly this action and component; the
        // app's connection receives the LazyBinder, so the service is built only when the binder
        // is first used.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, new LazyBinder(bind));
    }

    public AudioService service() {
        // Null until a start or a bind has built the service, and again after destroyService.
        return service == null ? null : service.get();
    }

    /**
     * Hands each start of the AudioService since the last call to it, as the system does, making the
     * service first when it is not running; other starts are dropped.
     */
    public void deliverServiceStarts() {
        Intent next;
        // Takes every recorded service start off the queue; starts of other services are removed
        // and ignored.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(next.getComponent().getClassName())) {
                // serviceFor builds the service with this intent when none exists, so the first
                // start runs onCreate before onStartCommand; every start passes flags 0 and
                // startId 1.
                serviceFor(next).onStartCommand(next, 0, 1);
            }
        }
        // Lets work posted during onStartCommand run before returning.
        idle();
    }

    /** Ends the app's AudioService as the system does when the app goes away, so that the next test starts afresh. */
    public void destroyService() {
        if (service != null) {
            // Clearing the controller makes the next start or bind build a new instance.
            service.destroy();
            service = null;
        }
        idle();
    }

    /** The running AudioService, made with this intent when there is none, as the system does. */
    private AudioService serviceFor(Intent intent) {
        // Starts and LazyBinder share this controller, so a bind after a start reuses the same
        // instance, and the reverse holds too.
        if (service == null) {
            service = Robolectric.buildService(AudioService.class, intent).create();
        }
        return service.get();
    }

    /** The service is made when the app first binds it, unless a start made it, as the system would. */
    private final class LazyBinder extends android.os.Binder {
        private final Intent intent;
        /**
         * The binder from the service's onBind, fetched once and then reused.
         */
        private IBinder real;

        LazyBinder(Intent intent) {
            this.intent = intent;
        }

        /**
         * The first local-interface query or transaction builds the service through serviceFor.
         */
        private IBinder real() {
            if (real == null) {
                real = serviceFor(intent).onBind(intent);
            }
            return real;
        }

        @Override
        public android.os.IInterface queryLocalInterface(String descriptor) {
            // In-process callers get the service's own interface object, as with a local bind.
            return real().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            // Raw transactions are forwarded unchanged to the service's binder.
            return real().transact(code, data, reply, flags);
        }
    }

    /** Like a user who taps "allow": grants each permission an activity asks for and tells the activity. */
    public void allowPermissions(Activity activity) {
        // Only the most recent request is answered; nothing happens when there is none.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Every requested permission is reported as granted, in the order it was requested.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the activity's callback directly, as the system does once the user has answered.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
    }

    public static void idle() {
        // Runs the tasks queued on the main looper so that posted work is done before the caller
        // checks the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity as the launcher does, lets the main looper run, and allows what it asks for. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The idle before the grant lets start-up work record its permission request; the idle
        // after it lets the callback's effects take place.
        idle();
        allowPermissions(controller.get());
        idle();
        return controller.get();
    }

    /** The next activity the app started, brought up; null when it started none. */
    @SuppressWarnings("unchecked")
    public Activity followStartedActivity() {
        // Intents are consumed in the order they were started, one per call or recursion.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // The permission-request intent recorded by requestPermissions is skipped, and so are
            // intents with no component or for other packages, which are printed; the method
            // recurses until it reaches one of the app's own activities or the queue is empty.
            return followStartedActivity();
        }
        if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
            System.out.println("the app asked the phone to open: " + next);
            return followStartedActivity();
        }
        try {
            // A component class that cannot be loaded becomes an IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher activity, as the phone does; returns the splash screen. */
    public Activity startFromLauncher() {
        // The bind answer is registered before launching so that a bind made during the splash's
        // start-up finds it.
        answerServiceBind();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        return launch(SplashActivity.class, launcher);
    }

    /** Starts the app from its launcher and returns the screen that the splash opens. */
    public Activity startMainScreen() {
        startFromLauncher();
        // Null when the splash started none of the app's activities by the time the looper went
        // idle.
        return followStartedActivity();
    }

    /** The texts a user sees in the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees under root (a window, a list, a fragment's view), top to bottom. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden container drops its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels are included; empty texts are skipped.
        // Children are then visited depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the visible item (a row, tile, list entry or button) that shows this text, as a user would; false when none shows it. */
    public static boolean tapText(Activity activity, String text) {
        return tapText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Walks up from the matched text to the first clickable view; a non-clickable view that sits
     * directly in an AdapterView is tapped through the list's performItemClick instead, with that
     * row's position and id.
     */
    public static boolean tapText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.isClickable()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // The position comes from the list and the id from its adapter at that position.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return true;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // Null here means either that no view showed the text or that no clickable ancestor exists
        // up to the root.
        if (view == null) {
            return false;
        }
        view.performClick();
        idle();
        return true;
    }

    /** The topmost visible text view under root that shows this text, or null. */
    public static View findText(View view, String text) {
        // A hidden view and everything under it are never matched.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares against any CharSequence, spanned text included, and requires an
        // exact, case-sensitive match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The last child is drawn on top: search from the top down.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gives the simple class names of visible fragments, depth-first, each followed by its visible
     * children; children of a hidden fragment are not listed.
     */
    public static List<String> visibleFragments(FragmentManager manager) {
        List<String> names = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible()) {
                names.add(fragment.getClass().getSimpleName());
                names.addAll(visibleFragments(fragment.getChildFragmentManager()));
            }
        }
        return names;
    }

    /** Prints what the screen shows and writes a PNG of its window. */
    public static void report(Activity activity, File png, PrintStream out) throws IOException {
        out.println("activity: " + activity.getClass().getName());
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compat = (AppCompatActivity) activity;
            out.println("fragments: " + visibleFragments(compat.getSupportFragmentManager()));
            ActionBar bar = compat.getSupportActionBar();
            if (bar != null) {
                out.println("action bar: title=\"" + bar.getTitle() + "\" subtitle=\"" + bar.getSubtitle() + "\"");
            }
        }
        out.println("texts: " + visibleTexts(activity));
        out.println("asked to finish: " + activity.isFinishing());
        View decor = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions, so no picture is written then.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            out.println("picture: " + png.getAbsolutePath());
        }
    }
}
