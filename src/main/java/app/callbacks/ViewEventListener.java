/*
 * Reports a clicked view with its position, and item selections.
 */
package app.callbacks;

import android.view.View;

public interface ViewEventListener {
    void onViewClicked(View currentView, int position);

    void onItemSelected(int position);
}
