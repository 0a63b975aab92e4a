/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus: the value MobileAds.initialize
 * hands its listener. Nothing reads it, so it holds nothing.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
