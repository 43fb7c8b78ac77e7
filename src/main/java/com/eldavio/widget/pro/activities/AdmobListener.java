/*
 * Ad listener that keeps an interstitial ad loaded: it requests one as soon as it is built and
 * requests a new one each time the shown ad is closed.
 */
package com.eldavio.widget.pro.activities;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobListener extends AdListener {
	
	protected InterstitialAd ad;
	protected Activity parent;
	protected String deviceId;
	
	public AdmobListener(InterstitialAd ad, Activity parent)  {
		
		this.ad = ad;
		this.parent = parent;
		// Must be set before reloadAd runs below, since each request lists this value as a test
		// device alongside the emulator.
		this.deviceId = Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		reloadAd();
		
	}

	@Override
    public void onAdClosed() {
        super.onAdClosed();

        reloadAd();
        
    }

	private void reloadAd() {
        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(deviceId)
                .build();
        
        ad.loadAd(interstitialAdRequest);
	}

}
