/*
 * Events of an interstitial ad, from preparation through closing.
 */
package com.talrator.advertising;

public interface InterstitialAdListener {
	void onShown();

	void onPrepared();

	void onError(String error, String description);

	void onClicked();

	void onClosed();
}
