/*
 * Controls the lifetime of one banner AdView. The first show() builds an ad request and starts a
 * load, later show() calls only make the view visible, and hide() only sets it GONE. The
 * initialized flag is the only shared state. release() destroys the view if a load was started,
 * hides it and clears the flag, so the next show() sends a new request. Every method logs
 * exceptions instead of throwing them.
 */
package app.ads;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welretor.audioswipe.audioswipe.AppLogger;

public class AdvertController
{

    private final AdView adView;
    /**
     * Set once show() has called loadAd(), and cleared by release(); it records that a request was
     * sent, not that an ad arrived.
     */
    private boolean initialized = false;


    public AdvertController(AdView adView)
    {
        this.adView = adView;
    }


    public void release()
    {
        try
        {
            // destroy() is called only when show() has already started a load.
            if (initialized)
            {
                adView.destroy();
            }
            adView.setVisibility(View.GONE);
            initialized = false;
        }
        catch (Exception e)
        {
            AppLogger.logError("Advert", "Could not release the advert: " + e);
        }
    }

    public void show()
    {
        try
        {
            if (!initialized)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                initialized = true;
            }

            adView.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            AppLogger.logError("Advert", "Could not enable the advert: " + e);
        }
    }

    public void hide()
    {
        try
        {
            adView.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            AppLogger.logError("Advert", "Could not hide the advert: " + e);
        }
    }
}
