/*
 * Callback that delivers an array of audio items once ready.
 */
package app.callbacks;

import com.welretor.audioswipe.models.AudioItem;

public interface AudioItemsListener {
    void onItemsReady(AudioItem[] audioItems);
}
