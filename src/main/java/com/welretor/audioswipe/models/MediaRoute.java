/*
 * Parcelable description of one media button receiver, identified by package and class name,
 * carrying a label, a lazily loaded icon, selected and enabled flags and the ResolveInfo the icon
 * comes from. The selection is persisted by storing only the package name in preferences.
 * Instances cross boundaries through writeToParcel and the Parcel constructor, which must read
 * fields in exactly the order they were written.
 */
package com.welretor.audioswipe.models;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.welretor.audioswipe.audioswipe.Logger;
import com.welretor.audioswipe.audioswipe.Preferences;

public class MediaRoute implements Parcelable {
    public static final Creator CREATOR = new MediaRouteCreator();
    private ComponentName component;
    private int flags;
    private String label;
    private Drawable icon;
    private String packageName;
    private String className;
    private boolean selected;
    private boolean enabled;
    private ResolveInfo resolveInfo;

    public MediaRoute(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
        // If building the ComponentName throws, the error is only logged and component stays null
        // while both names are still kept.
        try {
            component = new ComponentName(packageName, className);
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

    public Drawable loadIcon(PackageManager pm) {
        // Loaded from the ResolveInfo on the first call and cached; the icon is not parceled, so
        // an unparceled copy loads it again.
        if (icon == null) {
            icon = resolveInfo.loadIcon(pm);
        }
        return icon;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected(){
        return selected;
    }

    public ComponentName getComponent() {
        return component;
    }

    public void setResolveInfo(ResolveInfo resolve) {
        this.resolveInfo = resolve;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns true when the package name was written under the preference key, false if the write
     * threw; the class name is not stored.
     */
    public boolean saveSelection(Activity activity){
        boolean success;
        try {
            Preferences.putString(activity, "CHOSEN_MEDIA_BUTTON_RECEIVER", packageName);
            success = true;
        } catch (Exception e) {
            Logger.error("MediaRoute", "Could not save the media button selection. " + e);
            success = false;
        }
        return success;
    }

    protected MediaRoute(Parcel in) {
        component = (ComponentName) in.readValue(ComponentName.class.getClassLoader());
        flags = in.readInt();
        label = in.readString();
        packageName = in.readString();
        className = in.readString();
        selected = in.readByte() != 0;
        enabled = in.readByte() != 0;
        resolveInfo = (ResolveInfo) in.readValue(ResolveInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(component);
        // Writes the field flags, not the flags parameter passed to this method.
        dest.writeInt(this.flags);
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeValue(resolveInfo);
    }
}
