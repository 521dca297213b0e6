package com.quavotia.randomchat.Utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: no ad is loaded or shown. It keeps the
 * app's calls, the navigation counter and the screen changes that go through it.
 */
public class AdManager {
    public static int adCounter = 0;

    public static void initAd(Activity activity) {
    }

    public static void loadInterAd(Activity activity) {
    }

    public static void loadBannerAd(Activity activity, LinearLayout adContainer) {
    }

    /**
     * Where an interstitial would show, the screen is started at once.
     */
    public static void showInterAd2(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
