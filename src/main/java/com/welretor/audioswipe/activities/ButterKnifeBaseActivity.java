/*
 * Base activity that, in onCreate, requests the action-bar overlay feature, sets the layout that
 * the subclass returns from getLayoutResId, and binds its annotated views with ButterKnife.
 */
package com.welretor.audioswipe.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.welretor.audioswipe.audioswipe.AppLogger;

public abstract class ButterKnifeBaseActivity extends AppCompatActivity {
    public static String logTag = "ButterKnifeBaseAct.";

    public abstract int getLayoutResId();

    protected void setMenuItemVisible(final MenuItem item, final boolean visible) {
        if (item != null) {
            try {
                item.setVisible(visible);
            } catch (Exception e) {
                AppLogger.logError(logTag, "Could not hide the menu item: " + e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Binding follows setContentView so the views to bind already exist.
        ButterKnife.bind(this);
    }
}
