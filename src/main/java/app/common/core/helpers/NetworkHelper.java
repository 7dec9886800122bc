/*
 * Answers whether the device has a connected active network, for callers that check before doing
 * network work. Every failure path, including a missing ConnectivityManager or an exception, gives
 * false rather than throwing.
 */
package app.common.core.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class NetworkHelper {

    /**
     * True when the active network is connected. Any failure counts as not connected.
     */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no default network; a network that exists but is
            // still connecting also counts as not connected.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            AppLogger.logError("NetworkHelper", "Could not read the network state: " + e);
            return false;
        }
    }
}
