/*
 * Describes one app component that can receive media buttons, identified by package and class
 * name, with a label, a selection flag and resolve info for its icon. Routes travel between
 * Android components as Parcelables, so the write and read methods must keep the same field order.
 * A route whose class is the app's own MediaButtonReceiver is marked default and relabelled at
 * construction. saveMediaButtonSelection hands the package name to MediaRoutePreferences.
 */
package com.welretor.audioswipe.models.media_route;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.media_router.MediaButtonReceiver;

import app.settings.prefs.MediaRoutePreferences;

public class MediaRoute implements Parcelable {
    /**
     * Rebuilds routes through the Parcel constructor, which restores the saved label and default
     * flag without running initDefault.
     */
    public static final Creator<MediaRoute> CREATOR = new Creator<MediaRoute>() {
        @Override
        public MediaRoute createFromParcel(Parcel in) {
            return new MediaRoute(in);
        }

        @Override
        public MediaRoute[] newArray(int size) {
            return new MediaRoute[size];
        }
    };
    private boolean isDefault;
    private ComponentName component;
    private String label;
    private String packageName;
    private boolean selected;
    private String className;
    private ResolveInfo resolveInfo;

    /**
     * The component is derived once from package and class; resolveInfo stays null until
     * setResolveInfo is called.
     */
    public MediaRoute(String packageName, String className, String label) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        this.component = createComponent(packageName, className);
        initDefault();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a mismatch would mix up
     * strings and flags. Skipping initDefault keeps the default suffix from being appended a
     * second time.
     */
    protected MediaRoute(Parcel in) {
        component = (ComponentName) in.readValue(ComponentName.class.getClassLoader());
        label = in.readString();
        packageName = in.readString();
        className = in.readString();
        isDefault = in.readByte() != 0;
        selected = in.readByte() != 0;
        resolveInfo = (ResolveInfo) in.readValue(ResolveInfo.class.getClassLoader());
    }

    /**
     * ComponentName rejects a null package or class with an exception, which is logged and leaves
     * the component null.
     */
    private ComponentName createComponent(String packageName, String className) {
        try {
            return new ComponentName(packageName, className);
        } catch (Exception e) {
            AppLogger.logError("MediaRoute", "Could not create the route component. " + e);
            return null;
        }
    }

    private void initDefault() {
        // Matched by fully qualified class name, so a route labelled Player for that receiver
        // becomes Player (default).
        if (MediaButtonReceiver.class.getName().equals(className)) {
            setDefault(true);
            setLabel(getLabel() + " (default)");
        } else {
            setDefault(false);
        }
    }

    public ComponentName getComponent() {
        return component;
    }

    public Drawable loadIcon(PackageManager pm) {
        // Requires setResolveInfo to have been called first.
        return resolveInfo.loadIcon(pm);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean saveMediaButtonSelection(Context context) {
        // Writes only when the stored receiver differs from this package, and counts an already
        // matching value as success; any exception gives false.
        boolean success = false;
        try {
            if (!MediaRoutePreferences.getMediaButtonReceiver(context).equals(packageName)) {
                MediaRoutePreferences.setMediaRoute(context, packageName);
            }
            success = true;
        } catch (Exception e) {
            AppLogger.logError("MediaRoute", "Could not store the media button selection. " + e);
        }
        return success;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public void setDefault(boolean value) {
        this.isDefault = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 for true, and component and resolveInfo go
        // through writeValue because both are Parcelable.
        dest.writeValue(component);
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeValue(resolveInfo);
    }
}
