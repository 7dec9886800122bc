package com.welretor.audioswipe.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.helpers.glide.GlideHelper;

/**
 *
 * Parcelable, card object that can also utilize a corresponding images.
 * This object can load the icon from one of 3 sources including a resource on the application,
 *  an image path on disk, or an image uri.
 *
 */
public class ListItem implements Parcelable {
    private int iconResId = -1;
    private String path;
    private Uri uri;
    private ImageSource sourceType;
    private String name;
    private String subtitle;
    private String detail;
    private String extra;
    private String tag;
    private boolean selected;

    /* where the icon is loaded from; parcelled as its ordinal, so the order must not change */
    public enum ImageSource {
        RESOURCE,
        PATH,
        URI
    }

    /* constructor for resource images */
    public ListItem(int iconResId, String name) {
        this.sourceType = ImageSource.RESOURCE;
        this.iconResId = iconResId;
        this.name = name;
        this.selected = false;
    }

    /* constructor for uri images */
    public ListItem(Uri iconUri, String name) {
        this.sourceType = ImageSource.URI;
        this.uri = iconUri;
        this.name = name;
        this.selected = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change on one side must be
     * mirrored on the other, or every later field decodes from the wrong bytes.
     */
    protected ListItem(Parcel in) {
        this.iconResId = in.readInt();
        this.path = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.name = in.readString();
        this.subtitle = in.readString();
        this.detail = in.readString();
        this.extra = in.readString();
        this.tag = in.readString();
        this.selected = in.readByte() != 0;
        // The source type travels as its enum ordinal, with -1 meaning null. Reordering the
        // ImageSource constants therefore changes how earlier written parcels decode.
        final int tmpSourceType = in.readInt();
        this.sourceType = tmpSourceType == -1 ? null :
                ImageSource.values()[tmpSourceType];
    }

    /**
     * Sets the icon on the specified image view using glide.
     * The icon support resource images / path / and uri
     * @param context The context to use for glide
     * @param imageView The view we are loading the image into
     * @param showIcons true where the list shows artwork: a failed load shows the missing artwork
     *                  image. Lists of menu icons pass false and get no fallback image.
     */
    public void setIcon(final Context context, final ImageView imageView, boolean showIcons) {
        int errorResId = showIcons ? R.drawable.missing_artwork : 0;
        // Any failure, including a null sourceType from a parcel that carried -1, is caught and
        // logged below and never reaches the caller.
        try {
            // ensure we utilize the correct icon resource
            if (sourceType.equals(ImageSource.RESOURCE)) {
                // -1 is the unset marker. A resource item built with -1 only logs and loads
                // nothing.
                if (iconResId != -1) {
                    GlideHelper.getRequestManager(context)
                            .loadResourceId(getIconResId())
                            .error(errorResId)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                } else {
                    AppLogger.logError("ListItem", "No icon resource available for this view.");
                }
            }
            else if (sourceType.equals(ImageSource.PATH)) {
                GlideHelper.getRequestManager(context)
                        .loadString(getPath())
                        .error(errorResId)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            } else if (sourceType.equals(ImageSource.URI)) {
                GlideHelper.getRequestManager(context).loadUri(getUri())
                        .error(errorResId)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            } else {
                AppLogger.logError("ListItem", "Unknown image resource requested.");
            }
        } catch (Exception e) {
            AppLogger.logError("ListItem", "Unable to set the icon on the image view. " + e);
        }
    }

    /**
     * Determines if the list item has artwork associated with it
     */
    public boolean hasIcon() {
        // Artwork is judged from whichever fields are set, not from sourceType. A resource id
        // counts only when positive, and an empty path counts as none.
        if (uri != null || iconResId > 0 || (path != null && !path.isEmpty())) {
            return true;
        }

        return false;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return name;
    }

    public String getPrimaryLabel() {
        return subtitle;
    }

    public String getSecondaryLabel() {
        return detail;
    }

    public String getTertiaryLabel() {
        return extra;
    }

    public void setPrimaryLabel(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSecondaryLabel(String detail) {
        this.detail = detail;
    }

    public void setTertiaryLabel(String itemExtra) {
        this.extra = itemExtra;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout that ListItem(Parcel) reads back field by field.
        dest.writeInt(this.iconResId);
        dest.writeString(this.path);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.name);
        dest.writeString(this.subtitle);
        dest.writeString(this.detail);
        dest.writeString(this.extra);
        dest.writeString(this.tag);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        // Written last as the ordinal, or -1 for null, to match the decode at the end of
        // ListItem(Parcel).
        dest.writeInt(this.sourceType == null ? -1 : this.sourceType.ordinal());
    }

    public static final Creator CREATOR = new ListItemCreator();

    private static class ListItemCreator implements Creator<ListItem> {
        @Override
        public ListItem createFromParcel(Parcel source) {
            return new ListItem(source);
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    }
}
