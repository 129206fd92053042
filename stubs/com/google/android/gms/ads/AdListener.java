// Stand-in for the ads SDK's listener: every event does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }

    public void onAdClicked()
    {
    }

    public void onAdLoaded()
    {
    }

    public void onAdOpened()
    {
    }
}
