package com.inmobi.ads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the InMobi SDK's InMobiInterstitial: load() and show() do nothing and the listener
 * is never called, so no ad is ever ready.
 */
public class InMobiInterstitial {

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
    }

    public void load() {
    }

    public void show() {
    }

    /** The callbacks ResultsFragment implements. */
    public interface InterstitialAdListener2 {
        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onUserLeftApplication(InMobiInterstitial ad);
    }
}
