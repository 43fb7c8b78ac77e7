// Stand-in for the Google Mobile Ads SDK class AdSize: only the BANNER constant, which carries
// nothing.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
