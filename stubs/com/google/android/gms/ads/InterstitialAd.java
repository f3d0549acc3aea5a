/*
 * Stand-in for Google Mobile Ads (not rebuilt here): no ad ever loads, so isLoaded() stays false
 * and the callers go on as they do without an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * Does nothing here; the real show() displays a loaded ad.
	 */
	public void show() {
	}
}
