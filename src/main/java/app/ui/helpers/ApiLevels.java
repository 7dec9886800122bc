/*
 * Reports whether the device's API level is Oreo or later.
 */
package app.ui.helpers;

import android.os.Build;

public class ApiLevels {

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
