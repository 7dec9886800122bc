/*
 * Lets a view holder ask its owner to start dragging it.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
