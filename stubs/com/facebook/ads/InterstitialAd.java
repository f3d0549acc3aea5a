/*
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): no ad ever loads, so
 * isAdLoaded() stays false and the callers go on as they do without an ad.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	/**
	 * Always false here; the SDK's show() displays a loaded ad.
	 */
	public boolean show() {
		return false;
	}
}
