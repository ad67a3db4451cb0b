package com.lormevan.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

/**
 * Initialises the ad SDK once per process; later calls do nothing.
 */
public class AdHelper {

    private static boolean adMobInitialized = false;

    public static synchronized void initAdMob(Context context) {
        if (!adMobInitialized) {
            MobileAds.initialize(context);
            adMobInitialized = true;
            Log.d("Custom", "AdHelper:initAdMob()");
        }
    }
}
