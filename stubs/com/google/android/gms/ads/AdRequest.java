// Stand-in for the Google Mobile Ads SDK class AdRequest and its Builder: the request carries
// nothing, as no ads are fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "DEVICE_ID_EMULATOR";

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
