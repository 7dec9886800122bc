/*
 * Sits between a view's touch stream and the player. onTouchEvent sees every event: it handles
 * two-finger swipes itself from the pointer-down and pointer-up positions, and hands one-finger
 * events to a GestureDetector, which calls back into this class for taps, long presses and flings.
 * Each recognised gesture reads its action code from ControlPreferences at that moment, so a
 * changed preference applies to the next gesture. performAction then dispatches the code to
 * GestureActions, which setListener must provide before any gesture does anything.
 */
package com.welretor.audioswipe.models;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welretor.audioswipe.audioswipe.AppLogger;

import app.settings.prefs.ControlPreferences;

/**
 * Turns touches on the player into gestures (single tap, double tap, long press, one- and
 * two-finger swipes up/down/left/right), looks up each gesture's action code in
 * ControlPreferences and calls the GestureActions callback for that code. Code 0 does nothing.
 */
public class GestureMapper extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "GestureMapper";
    /**
     * The swipe threshold in dp, converted to pixels once in the constructor.
     */
    private static final float SWIPE_MIN_DISTANCE_DP = 50;

    private final Context context;
    private final GestureDetector detector;
    private final float swipeMinDistance;
    private GestureActions listener;
    /** True from the second finger going down until the last finger is lifted. */
    private boolean multiTouch;
    /** True while a two-finger swipe waits for its first finger to lift. */
    private boolean twoFingerPending;
    private float twoFingerStartX;
    private float twoFingerStartY;

    public GestureMapper(Context context) {
        this.context = context;
        // The detector reports back to this object, so the callbacks below are what turn
        // one-finger touches into actions.
        this.detector = new GestureDetector(context, this);
        // For example, 50 dp on a screen with density 2.0 gives 100 px; shorter swipes are
        // ignored.
        this.swipeMinDistance = SWIPE_MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setListener(GestureActions listener) {
        this.listener = listener;
    }

    /**
     * The owning view routes its touch events here, and the return value tells it whether the
     * touch was consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // A new touch clears the multi-touch state left by the previous one, and then still
            // reaches the detector below.
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                twoFingerPending = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger sends the cancel; later fingers find multiTouch
                // already set.
                if (!multiTouch) {
                    // The one-finger detector must not report this touch as a tap, press or swipe.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    detector.onTouchEvent(cancel);
                    // Only the copy is recycled; the original event still belongs to the caller.
                    cancel.recycle();
                }
                multiTouch = true;
                // Only exactly two fingers make a two-finger swipe.
                twoFingerPending = event.getPointerCount() == 2;
                // The start point is the midpoint of pointers 0 and 1; with a third finger,
                // twoFingerPending was already cleared above.
                twoFingerStartX = averageX(event);
                twoFingerStartY = averageY(event);
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the lifting finger, so 2 means the first of
                // exactly two fingers is going up.
                if (twoFingerPending && event.getPointerCount() == 2) {
                    twoFingerPending = false;
                    // The distance runs from the start midpoint to the midpoint at lift. For
                    // example, a start at (300, 500) and a lift at (120, 520) give dx -180, a left
                    // swipe if 180 px passes the threshold.
                    onTwoFingerSwipe(averageX(event) - twoFingerStartX, averageY(event) - twoFingerStartY);
                }
                return true;
        }

        // Once a second finger has touched, every later event of this touch, including the final
        // up, skips the detector until the next ACTION_DOWN.
        if (multiTouch) {
            return true;
        }

        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims the touch so the rest of the gesture is delivered.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return performAction("single tap", ControlPreferences.getSingleTapAction(context));
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return performAction("double tap", ControlPreferences.getDoubleTapAction(context));
    }

    @Override
    public void onLongPress(MotionEvent e) {
        performAction("long press", ControlPreferences.getLongPressAction(context));
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The detector may pass a null start event; such flings are ignored.
        if (e1 == null || e2 == null) {
            return false;
        }

        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();

        // The larger axis decides: dx -150 with dy 40 is a horizontal swipe, and equal distances
        // count as vertical.
        if (Math.abs(dx) > Math.abs(dy)) {
            // Under the threshold the fling is not consumed and no action runs.
            if (Math.abs(dx) < swipeMinDistance) return false;
            return dx < 0
                    ? performAction("swipe left", ControlPreferences.getSwipeLeftAction(context))
                    : performAction("swipe right", ControlPreferences.getSwipeRightAction(context));
        }

        if (Math.abs(dy) < swipeMinDistance) return false;
        // Screen y grows downward, so a negative dy is an upward swipe.
        return dy < 0
                ? performAction("swipe up", ControlPreferences.getSwipeUpAction(context))
                : performAction("swipe down", ControlPreferences.getSwipeDownAction(context));
    }

    /**
     * Follows the same axis and threshold rules as onFling, using the midpoint movement and the
     * two-finger preferences.
     */
    private boolean onTwoFingerSwipe(float dx, float dy) {
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < swipeMinDistance) return false;
            return dx < 0
                    ? performAction("two finger swipe left", ControlPreferences.getTwoSwipeLeftAction(context))
                    : performAction("two finger swipe right", ControlPreferences.getTwoSwipeRightAction(context));
        }

        if (Math.abs(dy) < swipeMinDistance) return false;
        return dy < 0
                ? performAction("two finger swipe up", ControlPreferences.getTwoSwipeUpAction(context))
                : performAction("two finger swipe down", ControlPreferences.getTwoSwipeDownAction(context));
    }

    private static float averageX(MotionEvent event) {
        // Reads pointer indices 0 and 1, so it is called only while at least two pointers are
        // down.
        return (event.getX(0) + event.getX(1)) / 2;
    }

    private static float averageY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2;
    }

    /**
     * Calls the callback for the action code (the codes of the control_action_values list) and
     * then onGestureHandled. Code 0 and unknown codes do nothing and report false.
     */
    private boolean performAction(String gesture, short action) {
        AppLogger.logDebug(TAG, "Gesture: " + gesture + ", action: " + action);

        // Without a listener, the gesture is logged and reported as not handled.
        if (listener == null) {
            AppLogger.logError(TAG, "No gesture listener set.");
            return false;
        }

        switch (action) {
            case 1: listener.togglePlayPause(); break;        // play/pause
            case 2: listener.skipToNextTrack(); break;        // next track
            case 3: listener.previousTrack(); break;          // previous track
            case 4: listener.raiseVolume(); break;            // volume up
            case 5: listener.lowerVolume(); break;            // volume down
            case 6: listener.toggleFullScreen(); break;       // full screen
            case 7: listener.skipToNextArtist(); break;       // next artist
            case 8: listener.skipToPreviousArtist(); break;   // previous artist
            case 9: listener.fastForward(); break;            // fast-forward
            case 10: listener.rewind(); break;                // rewind
            case 11: listener.shuffleQueue(); break;          // shuffle queue
            case 12: listener.favouriteCurrentAudio(); break; // favourite
            case 13: listener.openDashboard(); break;         // dashboard
            case 14: listener.openPlayer(); break;            // open the route's app
            case 15: listener.exitApp(); break;               // exit app
            // Code 0 and any code above 15 land here, so onGestureHandled is not called for them.
            default: return false;
        }

        // Runs after the action's own callback, once per handled gesture.
        listener.onGestureHandled();
        return true;
    }

    /**
     * The player's callbacks, one for each action code; the comment after each names the action in
     * the control_actions list.
     */
    public interface GestureActions {
        void togglePlayPause();       // play/pause
        void skipToNextTrack();       // next track
        void previousTrack();         // previous track
        void raiseVolume();           // volume up
        void lowerVolume();           // volume down
        void toggleFullScreen();      // full screen
        void skipToNextArtist();      // next artist
        void skipToPreviousArtist();  // previous artist
        void fastForward();           // fast-forward
        void rewind();                // rewind
        void shuffleQueue();          // shuffle queue
        void favouriteCurrentAudio(); // favourite
        void openDashboard();         // dashboard
        void openPlayer();            // open the route's app
        void exitApp();               // exit app
        void onGestureHandled();      // after every handled gesture
    }
}
