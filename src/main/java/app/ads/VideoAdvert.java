/*
 * Wraps the MobileAds rewarded video object for one context. The constructor registers this object
 * as the ad's listener, reads the unit id from string resources and starts the first load.
 * showAd() plays the video when the SDK reports it loaded; otherwise it may start a load and
 * always reports an error to the callback. Of the SDK events, only a reward is passed on.
 * onResume, onPause and onDestroy pass the host's lifecycle calls to the SDK object.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;

/**
 * Starts loading a rewarded video as soon as it is built, and loads again whenever the video is closed.
 * Events go to the callback, which may be null.
 */
public class VideoAdvert implements RewardedVideoAdListener
{
    public static String TAG = "VideoAdvert";

    private String adUnitId;
    private VideoAdCallback listener;
    private RewardedVideoAd videoAd;
    /**
     * True once loadAd() returned without throwing; it records that a request was sent, while
     * isLoaded() reports whether a video is ready.
     */
    private boolean loaded;


    public VideoAdvert(Context context, VideoAdCallback listener)
    {
        this.listener = listener;

        videoAd = MobileAds.getRewardedVideoAdInstance(context);
        videoAd.setRewardedVideoAdListener(this);
        adUnitId = getAdUnitId(context);
        loadAd();
    }

    private String getAdUnitId(Context context)
    {
        // The test id is read, but the release id is the one used.
        String unitId = context.getString(R.string.video_ad_id_test);
        unitId = context.getString(R.string.video_ad_id);
        return unitId;
    }


    private void loadAd()
    {
        try
        {
            // Cleared first so that a throwing loadAd() leaves it false, and showAd() will then
            // request again.
            loaded = false;
            videoAd.loadAd(
                    adUnitId,
                    new AdRequest.Builder().build());
            loaded = true;
        }
        catch (Exception e)
        {
            AppLogger.logError(TAG, "Failed to load the video advert: " + e.toString());
        }
    }

    /**
     * The error code is ignored and loaded stays true, so showAd() does not start a new request
     * after this failure.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        loadAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication()
    {

    }

    @Override
    public void onRewardedVideoAdLoaded()
    {

    }

    @Override
    public void onRewardedVideoAdOpened()
    {

    }

    @Override
    public void onRewardedVideoCompleted()
    {

    }

    @Override
    public void onRewardedVideoStarted()
    {

    }

    @Override
    public void onRewarded(RewardItem rewardItem)
    {
        if (listener != null)
        {
            listener.onRewarded(rewardItem);
        }
    }

    public void onResume(Context context)
    {
        videoAd.resume(context);
    }

    public void onDestroy(Context context)
    {
        videoAd.destroy(context);
    }

    public void onPause(Context context)
    {
        videoAd.pause(context);
    }


    public void showAd()
    {
        if (videoAd.isLoaded())
        {
            videoAd.show();
        }
        else
        {
            // Only requests again when the last loadAd() call threw; a request that is still
            // pending is not restarted.
            if (!loaded)
            {
                loadAd();
            }
            if (listener != null)
            {
                listener.onError("Failed to load. Please check your internet connection.");
            }
        }
    }
}
