/*
 * Builds and caches a map from package name to MediaRoute for apps whose service or broadcast
 * receiver resolves the MEDIA_BUTTON action. loadRoutes queries PackageManager once for services
 * and once for receivers, keys each result by package, and merges both into the static routes map.
 * getRoute reads from that map and loads it on first use.
 */
package com.welretor.audioswipe.audioswipe.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.media_route.MediaRoute;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaReceiversUtils {

    /**
     * Shared cache, where null and empty both mean not loaded yet.
     */
    private static Map<String, MediaRoute> routes;

    public static MediaRoute getRoute(Context context, String pkg) {
        AppLogger.sendToCrashlytics("MediaReceiversUtils", "getMediaButtonReceiver");

        // An empty map also triggers a reload, so a device with no media button handlers queries
        // PackageManager on every call.
        if (routes == null || routes.size() <= 0) {
            loadRoutes(context, false);
        }

        // Returns null for a package with no handler.
        return routes.get(pkg);
    }


    public static Map<String, MediaRoute> loadRoutes(Context context, boolean forceLoad) {
        AppLogger.sendToCrashlytics("MediaReceiversUtils", "getMediaButtonReceivers");

        if (context != null) {

            // Without forceLoad, a non-empty cache is returned as the same map instance rather
            // than a copy.
            if (!forceLoad && routes != null && routes.size() > 0) {
                return routes;
            }

            PackageManager packageManager = context.getPackageManager();

            if (packageManager != null) {
                // Replaced with a new map before querying, so a forced reload drops entries for
                // apps that no longer match.
                routes = new HashMap<>();
                Intent broadcastQueryIntent = new Intent("android.intent.action.MEDIA_BUTTON");
                Map<String, MediaRoute> serviceRoutes = buildServiceRoutes(packageManager, broadcastQueryIntent);
                Map<String, MediaRoute> receiverRoutes = buildReceiverRoutes(packageManager, broadcastQueryIntent);

                routes.putAll(serviceRoutes);
                // Receivers are added after services, so a package with both keeps its receiver
                // route.
                routes.putAll(receiverRoutes);
                return routes;
            } else {
                AppLogger.logError("MediaReceiversUtils", "Package manager is null.");
            }
        } else {
            AppLogger.logError("MediaReceiversUtils", "Context is null.");
        }

        // Returned when the context or PackageManager is null, leaving routes as it was.
        return Collections.emptyMap();
    }


    private static Map<String, MediaRoute> buildReceiverRoutes(PackageManager packageManager, Intent intent) {
        Map<String, ResolveInfo> receiverMap = queryReceivers(packageManager, intent);
        Map<String, MediaRoute> routes = new HashMap<>();

        for (ResolveInfo ri : receiverMap.values()) {
            // The label is the owning application's label, not the receiver's own.
            MediaRoute route = new MediaRoute(ri.activityInfo.packageName,
                    ri.activityInfo.name,
                    ri.activityInfo.applicationInfo.loadLabel(packageManager).toString());

            route.setResolveInfo(ri);
            // Keyed by the route's own package name, so duplicates collapse to one route per key.
            routes.put(route.getPackageName(), route);
        }

        return routes;
    }

    private static HashMap<String, ResolveInfo> queryReceivers(PackageManager packageManager, Intent queryIntent) {
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(queryIntent, PackageManager.GET_RESOLVED_FILTER);
        HashMap<String, ResolveInfo> receiverList = new HashMap<>();

        for (ResolveInfo ri : receivers) {
            try {
                // Keeps one entry per package, so a later ResolveInfo from the same package
                // replaces an earlier one. An entry with a null activityInfo throws here and is
                // logged and skipped.
                receiverList.put(ri.activityInfo.packageName, ri);
            } catch (Exception e) {
                AppLogger.logError("MediaReceiversUtils", "Unable to process info: " + ri);
                AppLogger.logError("MediaReceiversUtils", "Error: " + e);
            }
        }

        return receiverList;
    }


    private static Map<String, MediaRoute> buildServiceRoutes(PackageManager packageManager, Intent intent) {
        Map<String, ResolveInfo> serviceMap = queryServices(packageManager, intent);
        Map<String, MediaRoute> routes = new HashMap<>();

        for (ResolveInfo ri : serviceMap.values()) {
            // Same construction as buildReceiverRoutes, but reading serviceInfo instead of
            // activityInfo.
            MediaRoute route = new MediaRoute(ri.serviceInfo.packageName,
                    ri.serviceInfo.name,
                    ri.serviceInfo.applicationInfo.loadLabel(packageManager).toString());

            route.setResolveInfo(ri);
            routes.put(route.getPackageName(), route);
        }

        return routes;
    }

    private static HashMap<String, ResolveInfo> queryServices(PackageManager packageManager, Intent queryIntent) {
        List<ResolveInfo> services = packageManager.queryIntentServices(queryIntent, PackageManager.GET_RESOLVED_FILTER);
        HashMap<String, ResolveInfo> serviceList = new HashMap<>();

        for (ResolveInfo ri : services) {
            try {
                // Same per-package keying and skip-on-error handling as queryReceivers, using
                // serviceInfo.
                serviceList.put(ri.serviceInfo.packageName, ri);
            } catch (Exception e) {
                AppLogger.logError("MediaReceiversUtils", "Unable to process info: " + ri);
                AppLogger.logError("MediaReceiversUtils", "Error: " + e);
            }
        }

        return serviceList;
    }

}
