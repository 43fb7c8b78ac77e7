// Stand-in for the Google Mobile Ads SDK class AdListener: the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
