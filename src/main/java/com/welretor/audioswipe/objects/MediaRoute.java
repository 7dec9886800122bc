/*
 * Describes one app component that can receive media button events, identified by its package and
 * class names, and lets it be stored as the user's chosen receiver. The constructor builds a
 * ComponentName from the two names, while the label, the enabled and active flags and the
 * ResolveInfo are filled in afterwards through setters. The icon is loaded from the ResolveInfo on
 * first request and then cached. Instances pass between components as Parcels, written and read in
 * one fixed field order.
 */
package com.welretor.audioswipe.objects;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.welretor.audioswipe.audioswipe.PreferenceStore;
import com.welretor.audioswipe.audioswipe.Logger;

public class MediaRoute implements Parcelable {
    private ComponentName component;
    private int order;
    private String label;
    private String packageName;
    private String className;
    private boolean enabled;
    private boolean active;
    private ResolveInfo resolveInfo;
    private Drawable icon;

    public MediaRoute(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;

        try {
            // If construction throws, the error is logged and component stays null, so
            // getComponent can then return null.
            this.component = new ComponentName(packageName, className);
        } catch (Exception e) {
            Logger.error("MediaRoute", "Could not create the route component. " + e);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon(PackageManager pm) {
        // setResolveInfo must be called before the first call. The loaded drawable is kept, so
        // later calls skip the PackageManager lookup. The icon is not parcelled, so a route
        // rebuilt from a Parcel loads it again here.
        if (icon == null) {
            icon = resolveInfo.loadIcon(pm);
        }

        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Sets whether the media route is enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ComponentName getComponent() {
        return component;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    /**
     * Sets whether this media button receiver is active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Determines if the media button is currently active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Saves this media route's package as the chosen media button receiver
     * @return true if the save was successful
     */
    public boolean saveAsChosenReceiver(Activity activity) {
        // not saved unless the preference write succeeds
        boolean isChosen = false;

        try {
            // try to save the media route preference
            PreferenceStore.putString(activity, "CHOSEN_MEDIA_BUTTON_RECEIVER", this.packageName);
            isChosen = true;
        } catch (Exception e) {
            Logger.error("MediaRoute", "Could not save the media button selection. " + e);
        }

        return isChosen;
    }


    protected MediaRoute(Parcel in) {
        // Reads must follow the exact order of writeToParcel, so any change to one needs the same
        // change to the other.
        component = (ComponentName) in.readValue(ComponentName.class.getClassLoader());
        order = in.readInt();
        label = in.readString();
        packageName = in.readString();
        className = in.readString();
        enabled = in.readByte() != 0;
        active = in.readByte() != 0;
        resolveInfo = (ResolveInfo) in.readValue(ResolveInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(component);
        dest.writeInt(order);
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeValue(resolveInfo);
    }

    public static final Parcelable.Creator CREATOR = new MediaRouteCreator();
}
