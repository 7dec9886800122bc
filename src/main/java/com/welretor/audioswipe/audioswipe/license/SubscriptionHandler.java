/*
 * Tracks which access tier the user is in, from unlimited through standard and trial swipes to
 * none, using TrialPreferences and TrialTracker, and reports it through one static
 * SubscriptionListener. Every check runs in the same order: unlimited, standard, swipes left, then
 * trial expiry. setListener must be called before any method that notifies, because those methods
 * call the listener directly. Mutators change preferences first and then notify or redispatch.
 */
package com.welretor.audioswipe.audioswipe.license;

import android.content.Context;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;

import app.settings.prefs.TrialPreferences;

public class SubscriptionHandler {

    /**
     * Single shared listener, null until setListener runs; a later call replaces it.
     */
    private static SubscriptionListener listener;

    /**
     * When the first three checks are false, checkTrial normally also finds no access. It then
     * dispatches onTrialExpired or onNoAccess through handleTrialExpiry and returns false, and it
     * returns true, giving onTrial, only if its check throws.
     */
    private static void dispatchState(Context context) {
        if (isUnlimited(context)) {
            listener.onUnlimited();
            return;
        }

        if (isStandardUser(context)) {
            listener.onStandard();
            return;
        }

        if (hasSwipesLeft(context)) {
            listener.onTrial();
            return;
        }

        if (checkTrial(context)) {
            AppLogger.logDebug("SubsHandler", "User does not have a subscription - defaulting to trial.");
            listener.onTrial();
        } else {
            AppLogger.logDebug("SubsHandler", "Trial expired.");
        }
    }


    /*
     *
     * Checks the user's state of trial.
     *
     * Return true if the user still has access.
     * Return false if the user has no access left.
     */
    public static boolean checkTrial(Context context) {
        // Errors are logged and treated as access granted, so a failed check returns true.
        try {
            if (!isUnlimited(context) && !hasSwipesLeft(context) && !isStandardUser(context)) {
                // Dispatches the reason before returning false, so the listener learns why access
                // ended.
                handleTrialExpiry(context);
                return false;
            }
        } catch (Exception e) {
            AppLogger.logError("SubsHandler", "Could not check the user's subscription: " + e);
        }

        // This user is good to go.
        return true;
    }



    public static String getStatusText(Context context) {
        if (isUnlimited(context)) {
            return context.getString(R.string.unlimited);
        }

        if (isStandardUser(context)) {
            return context.getString(R.string.standard_user);
        }

        if (hasSwipesLeft(context)) {
            // Formats the raw stored swipe count into the swipes_left_param string.
            return context.getString(R.string.swipes_left_param, TrialPreferences.getTrialSwipes(context));
        }

        AppLogger.logError("SubsHandler", "User does not have a subscription.");
        // An empty string means no tier applies, which includes an expired trial.
        return "";
    }


    private static boolean isTrialExhausted(Context context) {
        // Counts as exhausted only when the trial-unused preference is set and the tracker file
        // already names this device.
        return TrialPreferences.isTrialUnused(context)
                && TrialTracker.checkTrialExpired(context);
    }

    public static void addSwipes(Context context, int amount) {
        TrialPreferences.addTrialSwipes(context, amount);
        listener.onSwipesAdded();
        // refresh clears the standard and unlimited flags and deletes the tracker file, so adding
        // swipes drops the user back to the swipe tier before redispatching.
        refresh(context);
    }

    public static void setListener(Context context, SubscriptionListener dispatchListener) {
        listener = dispatchListener;
        dispatchState(context);
    }

    public static boolean isStandardUser(Context context) {
        return TrialPreferences.isAdAccess(context);
    }

    public static boolean hasAccess(Context context) {
        return isUnlimited(context) || isStandardUser(context) || hasSwipesLeft(context);
    }

    /**
     * Unlimited users never count as having swipes, and a tracker match blocks swipes even when
     * the count is positive; for example, 3 swipes with the file naming this device gives false.
     */
    public static boolean hasSwipesLeft(Context context) {
        return !isUnlimited(context)
                && TrialPreferences.getTrialSwipes(context) > 0
                && !TrialTracker.checkTrialExpired(context);
    }

    public static boolean isUnlimited(Context context) {
        return TrialPreferences.isUnlimited(context);
    }

    public static void useTrialSwipe(Context context) {
        if (hasSwipesLeft(context)) {
            TrialPreferences.decrementTrialSwipes(context);
            listener.onSwipeUsed();
            // Re-checks after decrementing so that using the last swipe triggers expiry handling.
            // With 1 swipe left and no standard access, the count drops to 0 and checkTrial
            // dispatches onTrialExpired or onNoAccess.
            checkTrial(context);
        }
    }

    public static void enableStandard(Context context) {
        if (!isStandardUser(context)) {
            // Keeps standard and unlimited exclusive by clearing the other flag.
            TrialPreferences.setAdAccess(context, true);
            TrialPreferences.setUnlimited(context, false);
            listener.onStandard();
        }
    }


    private static void handleTrialExpiry(Context context) {
        if (isTrialExhausted(context)) {
            listener.onTrialExpired();
        } else {
            // Records this device in the tracker file, so later tracker checks report the trial as
            // expired.
            TrialTracker.writeTrackerFile(context);
            listener.onNoAccess();
        }
    }

    public static void refresh(Context context) {
        // Clears both flags before dispatching, so only the swipe and trial state decide the
        // reported tier.
        TrialPreferences.setAdAccess(context, false);
        TrialPreferences.setUnlimited(context, false);
        TrialTracker.resetTracker();
        dispatchState(context);
    }

    public static void activateUnlimited(Context context) {
        if (!isUnlimited(context)) {
            // Clears the tracker file and the standard flag along with setting unlimited, and
            // notifies directly instead of redispatching.
            TrialTracker.resetTracker();
            TrialPreferences.setUnlimited(context, true);
            TrialPreferences.setAdAccess(context, false);
            TrialPreferences.resetTrialSwipes(context);
            listener.onUnlimited();
        }
    }


    public interface SubscriptionListener {

        void onUnlimited();

        void onTrial();

        void onStandard();

        void onSwipesAdded();

        void onSwipeUsed();

        void onNoAccess();

        void onTrialExpired();

    }
}
