package app.ads;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * Implemented by the owner of a VideoAdvert; onError fires on each showAd call that finds nothing
 * ready.
 */
public interface VideoAdCallback
{
    /**
     * Triggers each time a reward is given to the user.
     * @param rewards The reward received by watching the video.
     */
    void onRewarded(RewardItem rewards);

    /**
     * Triggers when an error occurs.
     * @param message The error message.
     */
    void onError(String message);
}
