/*
 * Copies the status text view and the grid view from the inflated layout into the fragment's
 * fields, and nulls them again on unbind.
 */
package com.welretor.audioswipe.views.fragments.dashboard;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;

public class DashboardMenuFragment_ViewBinding implements Unbinder {

    private DashboardMenuFragment target;

    public DashboardMenuFragment_ViewBinding(DashboardMenuFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the ID is missing or has another type, naming the field
        // in the message.
        target.statusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'statusBar'", TextView.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridView'", GridView.class);
    }

    @Override
    public void unbind() {
        DashboardMenuFragment target = this.target;
        // The first unbind nulls target, so a second call throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.statusBar = null;
            target.gridView = null;
        }
    }
}
