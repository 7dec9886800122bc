/*
 * Dims a window by setting BRIGHTNESS_OVERRIDE_OFF and later restores it from one static
 * savedBrightness shared by every window. dimDisplay and saveBrightness record the value;
 * restoreBrightness writes it back, so a restore before anything was recorded writes the float
 * default of 0. Every method catches and logs exceptions instead of throwing them.
 */
package app.ui.helpers;

import android.view.Window;
import android.view.WindowManager;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class ScreenBrightnessManager {

    private static float savedBrightness;

    public static void dimDisplay(Window window) {
        try {
            AppLogger.logInfo("ScreenBrightnessManager", "Dimming the display brightness.");
            WindowManager.LayoutParams params = window.getAttributes();
            // Recorded just before dimming, unless the window is already dimmed, so
            // restoreBrightness returns to the value from before the first dim.
            if (params.screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF) {
                savedBrightness = params.screenBrightness;
            }
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
            window.setAttributes(params);
        } catch (Exception e) {
            AppLogger.logError("ScreenBrightnessManager", "Could not dim the display brightness:" + e);
        }
    }

    /**
     * Retrieves the screen brightness level.
     *
     * @param window the Window to save the brightness for.
     * @return the brightness level.
     */
    private static float getBrightness(Window window) {
        float brightness;
        try {
            brightness = window.getAttributes().screenBrightness;
        } catch (Exception e) {
            // Fallback used when the attributes can't be read; saveBrightness stores it and
            // restoreBrightness later writes it to the window.
            brightness = 100;
            AppLogger.logError("ScreenBrightnessManager", "Could not retrieve the display brightness. " + e);
        }
        return brightness;
    }

    public static void restoreBrightness(Window window) {
        try {
            AppLogger.logInfo("ScreenBrightnessManager", "Restoring the previous screen brightness.");
            WindowManager.LayoutParams params = window.getAttributes();
            // Writes back whatever was last recorded, whichever window it came from.
            params.screenBrightness = savedBrightness;
            window.setAttributes(params);
        } catch (Exception e) {
            AppLogger.logError("ScreenBrightnessManager", "Could not restore the original screen brightness: " + e);
        }
    }

    public static void saveBrightness(Window window) {
        // Unlike dimDisplay, this overwrites savedBrightness even when the window is currently
        // dimmed.
        savedBrightness = getBrightness(window);
    }
}
