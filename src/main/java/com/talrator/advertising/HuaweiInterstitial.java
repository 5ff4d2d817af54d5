/*
 * Shows Huawei native ads as full-screen interstitials. A loader fetches ads in batches into the
 * availableAds queue. show() covers the activity with a loading overlay, then either opens the
 * first valid queued ad in a HuaweiInterstitialDialog or requests a batch, which onAdsLoaded
 * displays as soon as it arrives. A failed load blocks further requests until more than reqTimeout
 * ms have passed since the last request, using the canRequest and lastReqTimestamp fields.
 * Dismissing the dialog reports onPrepared so the caller can try another show.
 */
package com.talrator.advertising;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.download.app.AppStatus;
import com.huawei.openalliance.ad.inter.INativeAdLoader;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.talrator.common.ImageLoadingTask;
import com.talrator.common.Log;
import com.talrator.services.utils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HuaweiInterstitial implements InterstitialAd, NativeAdListener {
	
	

	/**
	 * Held weakly so this object does not keep the activity from being collected; every use goes
	 * through get().
	 */
	private final WeakReference<Activity> activityRef;
	private final INativeAdLoader adLoader;
	private final boolean testMode;
	/**
	 * Loaded ads not yet shown; onAdsLoaded fills it in bulk and show and displayAd consume it
	 * from the head.
	 */
	private final LinkedList<INativeAd> availableAds = new LinkedList<>();
	/**
	 * No-op default so callbacks can be made before setInterstitialAdListener is called.
	 */
	private InterstitialAdListener listener = new InterstitialAdListener() {
		@Override
		public void onShown() {

		}

		@Override
		public void onPrepared() {

		}

		@Override
		public void onError(String error, String description) {

		}

		@Override
		public void onClicked() {

		}

		@Override
		public void onClosed() {

		}
	};
	/**
	 * True from a loadAds request until the loader answers with onAdsLoaded or onAdFailed; keeps a
	 * second batch from being requested meanwhile.
	 */
	private boolean loading = false;
	
	/**
	 * Cleared by onAdFailed; loadAds sets it again once the timeout has run out.
	 */
	private boolean canRequest = true;
	private long lastReqTimestamp = 0;
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	private long reqTimeout = 5 * 60 * 1000;
	
	/**
	 * Inflated once and reused; whether it has a parent tells whether it is currently on screen.
	 */
	private final View loadingView;
	
	/**
	 * Dialog now on screen, or null once its dismiss listener has run.
	 */
	private HuaweiInterstitialDialog adDialog = null;
	
	
	public HuaweiInterstitial(Activity activity, String[] adIds, boolean testMode) {
		this.testMode = testMode;
		this.activityRef = new WeakReference<>(activity);
		this.adLoader = new NativeAdLoader(activity, adIds);
	    this.adLoader.enableDirectReturnVideoAd(true);
		// Load results come back to this object through onAdsLoaded and onAdFailed.
		this.adLoader.setListener(this);	
		
		// Inflated without a root; layout params are supplied when setLoadingView adds it.
		loadingView = activity.getLayoutInflater().inflate(R.layout.huawei_interstitial_loading, null, false);
	}
	
	@Override
	public void show() {
		// Runs on the UI thread because the overlay and the dialog are views.
		activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("MySDK_Ads", "Show called, checking if ad can be shown");
				setLoadingView();

				// With an empty queue loadAds is called and the overlay stays up until the batch
				// is displayed or a failure path removes it.
				if (!availableAds.isEmpty()) {
					INativeAd ad = availableAds.getFirst();
					// The head is only peeked here; displayAd takes it out of the queue.
					if (ad.isValid() && !ad.isExpired()) {
						Activity activity = activityRef.get();
						if (activity != null) {
							displayAd(activity, ad, listener);
						} else {
							Log.e("MySDK_Ads", "Activity was null");
							listener.onError("-1", "Activity was null");
						}
					} else {
						// Drops the stale head so the next show tries the following ad; no reload
						// starts here, a later show on an empty queue does that.
						availableAds.pop();
						removeLoadingView();
						Log.e("MySDK_Ads", "Ad was not valid or had expired");
						listener.onError("-1", "Ad was not valid or had expired");
						return;
					}
				} else {
					loadAds();
				}
			}
		});
	}
	
	@Override
	public void setInterstitialAdListener(InterstitialAdListener listener) {
		// onPrepared fires right away on registration, whether or not any ad is queued.
		this.listener = listener;
		listener.onPrepared();
	}
	
	private void loadAds() {
		Log.i("MySDK_Ads", "Checking if new interstitials can be loaded");
		
		// The timeout runs from the last request, not from the failure: a request at t that fails
		// stays blocked until a call after t + 300000 ms, since the test is strictly greater.
		if (!canRequest && System.currentTimeMillis() - lastReqTimestamp > reqTimeout) {
			Log.i("MySDK_Ads", "Interstitial request timeout over");
			canRequest = true;
		}
		
		if (!canRequest) {
			Log.i("MySDK_Ads", "Requesting new interstitials is disabled.");
			removeLoadingView();
			listener.onError("-1", "Requesting new interstitials is disabled");
			return;
		}
		
		// Skips the request while a batch is pending or ads are still queued.
		if (!loading && availableAds.isEmpty()) {
			Log.i("MySDK_Ads", "Loading new interstitial ads");
			loading = true;
		    // Asks for 4 ads per batch; testMode goes straight to the loader.
		    adLoader.loadAds(4, testMode);
			lastReqTimestamp = System.currentTimeMillis();
		}
	}

	@Override
	public void onAdsLoaded(Map<String, List<INativeAd>> map) {
		// map.size() counts map entries, one per key, not individual ads.
		Log.i("MySDK_Ads", "onAdsLoaded, ad.size:" + map.size());
		loading = false;
		
		// Flattens every list into the queue in the map's iteration order.
		Iterator<Map.Entry<String, List<INativeAd>>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<INativeAd>> pair = it.next();
			List<INativeAd> nativeAds = pair.getValue();
			availableAds.addAll(nativeAds);
		}
		
		// Any non-empty answer pops the head and shows it at once, completing the show that
		// started the load.
		if (map.size() > 0) {
			displayAd(activityRef.get(), availableAds.pop(), listener);
		}

	}
	
	@Override
	public void onAdFailed(int errorCode) {
		Log.e("MySDK_Ads", "Failed to load ads: " + errorCode);

		Log.i("MySDK_Ads", "Disabling interstitial ad requests for " + reqTimeout + "ms.");
		loading = false;
		// Every error code blocks requests the same way; the code itself only reaches the log.
		canRequest = false;

		removeLoadingView();
		listener.onError("-1", "Loading ad failed");
	}
	
	
	
	
	/**
	 * Dismissing fires the dismiss listener set in displayAd, which clears adDialog and reports
	 * onPrepared.
	 */
	public void onResume() {
		if (adDialog != null) {
			adDialog.dismiss();
		}
	}
	
	private void setLoadingView() {
		// Still attached while an earlier show waits for its ads.
		if (loadingView.getParent() == null) {
			// Covers the whole content area with MATCH_PARENT in both directions.
			activityRef.get().addContentView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	private void removeLoadingView() {
		// Does nothing when the overlay is not attached, so any path may call it.
		ViewParent loadingParent = loadingView.getParent();
		if (loadingParent != null) {
			((ViewGroup) loadingParent).removeView(loadingView);
		}
	}
	
	/**
	 * Builds and shows the dialog on the UI thread, passing the listener through so the dialog can
	 * report shown, closed and error events itself.
	 */
	private void displayAd(Activity activity, final INativeAd ad, final InterstitialAdListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeLoadingView();
				adDialog = new HuaweiInterstitialDialog(activityRef.get(), ad, listener);
				adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						adDialog = null;
						listener.onPrepared();
					}
				});
				adDialog.show();
			}
		});
        // Runs before the posted runnable has necessarily run; LinkedList.remove uses equals and
        // does nothing if the ad was already popped, as in onAdsLoaded.
        availableAds.remove(ad);
	}

	/**
	 * Shows the ad by adding a full-window view to the activity rather than a dialog. The
	 * onshown_hack_enabled metadata decides whether onShown fires right after display or only on
	 * close or on an image failure.
	 */
	private void showHuaweiInterstitial(final INativeAd ad) {
		Log.i("MySDK_Ads", "Going to try displaying interstitial");
		final View rootView = activityRef.get().getLayoutInflater().inflate(R.layout.ad_item_native_big_img, null, false);
		final PPSNativeView nativeView = rootView.findViewById(R.id.ad_root_layout);
		nativeView.register(ad);

		TextView titleTv = nativeView.findViewById(R.id.ad_title_tv);
		ImageView contentIv = nativeView.findViewById(R.id.ad_img_iv);
		TextView labelTv = nativeView.findViewById(R.id.ad_label_tv);
		final AppDownloadButton downloadBtn = nativeView.findViewById(R.id.ad_download_btn);
		RelativeLayout closeLayout = nativeView.findViewById(R.id.close_layout);

		titleTv.setText(ad.getTitle());
		labelTv.setText(ad.getLabel());

		// Only a value equal to "true" ignoring case turns the flag on.
		final boolean onShownHack = utils.getMetaData(activityRef.get().getApplicationContext(), "onshown_hack_enabled").toLowerCase().equals("true");

		// The download button is visible only when the native view accepts it.
		if (nativeView.register(downloadBtn)) {
			downloadBtn.setVisibility(View.VISIBLE);
			downloadBtn.refreshStatus();
		} else {
			downloadBtn.setVisibility(View.GONE);
		}

		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing during a download or install skips nativeView.onClose; the view is still
				// removed and the listener still told.
				if (downloadBtn.getStatus() != AppStatus.DOWNLOADING && downloadBtn.getStatus() != AppStatus.INSTALLING) {
					nativeView.onClose();
				}

				((ViewGroup) rootView.getParent()).removeView(nativeView);

				listener.onClosed();

				if (onShownHack) {
					Log.i("MySDK_Ads", "Ad shown (onShown hack is enabled).");
					listener.onShown();
				}

				// Reports ready when ads remain, otherwise starts a new batch.
				if (!availableAds.isEmpty()) {
					listener.onPrepared();
				} else {
					loadAds();
				}
			}
		});


		activityRef.get().getWindow().addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Only the first image is fetched, in the background; the weak reference lets the
		// ImageView be collected if the view goes away before the bitmap arrives.
		if(!ad.getImageInfos().isEmpty()){
			final WeakReference<ImageView> ivRef = new WeakReference<>(contentIv);
			String urlString = ad.getImageInfos().get(0).getUrl();

			try {
				URL url = new URL(urlString);
				ImageLoadingTask imageTask = new ImageLoadingTask(new ImageLoadingTask.ImageLoadingTaskListener() {
					@Override
					public void onFinish(Bitmap result) {
						ImageView iv = ivRef.get();
						if (iv != null) {
							iv.setImageBitmap(result);
						}
					}

					@Override
					public void onFailure(String error) {
						Log.e("MySDK_Ads", "Failed to fetch interstitial image");
						listener.onError("-1", "Failed to fetch interstitial image");

						if (onShownHack) {
							Log.i("MySDK_Ads", "Ad shown (onShown hack is enabled).");
							listener.onShown();
						}
					}
				});
				imageTask.execute(url);
			} catch (MalformedURLException e) {
				Log.e("MySDK_Ads", "Interstitial error, url was incorrect: " + urlString);
				listener.onError("-1", "Interstitial error, url was incorrect");

				if (onShownHack) {
					Log.i("MySDK_Ads", "Ad shown (onShown hack is enabled).");
					listener.onShown();
				}

				// Returns before the trailing onShown; with the flag on it was already sent just
				// above.
				return;
			}
		}


		// With the flag off onShown fires as soon as the view is added, before the image has
		// loaded.
		if (!onShownHack) {
			Log.i("MySDK_Ads", "Ad shown (onShown hack is disabled).");
			listener.onShown();
		}
	}
	
	
}
