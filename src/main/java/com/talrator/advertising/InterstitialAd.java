/*
 * Interstitial ad contract: showing it and setting its event listener.
 */
package com.talrator.advertising;

public interface InterstitialAd {
	void show();

	void setInterstitialAdListener(InterstitialAdListener listener);
}
