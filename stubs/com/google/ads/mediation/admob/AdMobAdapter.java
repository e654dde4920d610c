package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter: no ad service is rebuilt here. Only its
 * class is used, as the key of an ad request's network extras.
 */
public class AdMobAdapter
{
}
