/*
 * Stand-in for the Google Mobile Ads SDK's AdLoadCallback, the shared base of the load callbacks.
 * Its methods do nothing, so subclasses may call super. Loads never succeed here, so only
 * onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
