/*
 * Binds and unbinds the three views AllAudioFragment marks with BindView. The constructor finds
 * each id under source and assigns it to the fragment's field; findRequiredViewAsType fails if a
 * view is missing or of the wrong type. unbind sets the three fields back to null once.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.FastScroller;

public class AllAudioFragment_ViewBinding
        implements Unbinder {

    private AllAudioFragment target;

    public AllAudioFragment_ViewBinding(AllAudioFragment target, View source) {
        this.target = target;

        target.pbLoadingSpinner = Utils.findRequiredViewAsType(
                source,
                R.id.pbLoadingSpinner,
                "field 'pbLoadingSpinner'",
                ProgressBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(
                source,
                R.id.rvList,
                "field 'recyclerView'",
                RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(
                source,
                R.id.fastScroller,
                "field 'fastScroller'",
                FastScroller.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local, so its fields can still be cleared after this.target is
        // set to null.
        AllAudioFragment target = this.target;

        // A second unbind call finds target already null and throws, so bindings are cleared only
        // once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.pbLoadingSpinner = null;
        target.recyclerView = null;
        target.fastScroller = null;
    }
}
