// Stand-in for the ads SDK's full-screen ad, with no network and nothing drawn: loadAd marks it
// loaded at once, and show opens and closes it, telling the listener each step as the SDK would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        // No ad is fetched, so the unit id is not needed.
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        // Loaded at once without fetching, unlike the SDK, which loads asynchronously.
        loaded = true;
        if (adListener != null)
        {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (!loaded)
        {
            return;
        }
        loaded = false;
        if (adListener != null)
        {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
