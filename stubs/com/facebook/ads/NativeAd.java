/*
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): no ad ever loads, so the
 * listener never hears onAdLoaded and the getters have nothing to give.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd() {
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public String getAdSocialContext() {
		return null;
	}

	public String getAdSubtitle() {
		return null;
	}
}
