/*
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): no ad ever loads.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
