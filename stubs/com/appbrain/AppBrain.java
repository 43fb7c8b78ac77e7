// Stand-in for the AppBrain SDK class AppBrain: initialising does nothing and the offer wall is
// never shown.
package com.appbrain;

import android.content.Context;

public class AppBrain {

    private static final Ads ADS = new Ads();

    public static void initApp(Context context) {
    }

    public static void init(Context context) {
    }

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {

        public void showOfferWall(Context context) {
        }
    }
}
