/*
 * Returns Glide's request manager for a context, cast to AppRequestManager, which holds only when
 * Glide builds that subclass.
 */
package com.welretor.audioswipe.helpers.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static AppRequestManager getRequestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }
}
