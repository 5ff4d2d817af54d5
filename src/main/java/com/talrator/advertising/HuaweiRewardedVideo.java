/*
 * Keeps a queue of Huawei rewarded video ads, loading batches of 4 from construction on and
 * refilling whenever a caller finds the queue empty. show() plays the head ad with this object as
 * the status listener, and the SDK callbacks are mapped onto the app listener. The rewarded field
 * tracks whether onRewarded came before onAdClosed, so a close without a reward becomes onCancel.
 * Load errors 900 and 901 pause requests for five minutes from the last request, while any other
 * error stops loading for the object's lifetime.
 */
package com.talrator.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.openalliance.ad.inter.IRewardAdLoader;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.talrator.common.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HuaweiRewardedVideo implements RewardedVideoAd, RewardAdListener, IRewardAdStatusListener {

	private final boolean testMode;
	private final WeakReference<Activity> activityRef;
	private final IRewardAdLoader adLoader;
	private final LinkedList<IRewardAd> availableAds;
	/**
	 * Passed unchanged to onComplete when a reward is granted; empty until setRewards.
	 */
	private Reward[] rewards;
	private RewardedVideoAdListener listener;

	private boolean loading = false;
	/**
	 * Read from SharedPreferences at construction; zero when the stored date is not today.
	 */
	private int requestCount = 0;
	/**
	 * Cleared by any load failure other than 900 or 901; nothing here sets it back.
	 */
	private boolean enabled = true;
	private boolean canRequest = true;
	/**
	 * Set by onRewarded and cleared by onAdClosed, so each shown ad starts unrewarded.
	 */
	private boolean rewarded = false;
	
	private long lastReqTimestamp = 0;

	private final int maxRequestsPerDay = 0;
	/**
	 * Keys within a preferences file named after this class.
	 */
	private static final String REQUEST_COUNT_KEY = "hiad_requests_count";
	private static final String LAST_REQUEST_DATE = "hiad_last_request_date";
	private final long reqTimeout = 5 * 60 * 1000;
	
	
	
	public HuaweiRewardedVideo(Activity activity, String[] adIds, boolean testMode) {
		rewards = new Reward[] {};
		this.listener = new RewardedVideoAdListener() {
			@Override
			public void onStarted() {

			}

			@Override
			public void onComplete(Reward[] rewards) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(int errorCode, String error) {

			}
		};
		
		this.testMode = testMode;
		this.activityRef = new WeakReference<>(activity);
		this.availableAds = new LinkedList<>();
		this.adLoader = new RewardAdLoader(activity, adIds);
		this.adLoader.setListener(this);

		requestCount = getRequestCount(activity);

		// Starts preloading so an ad can be ready before the first show.
		loadAds();
	}
	
	@Override
	public void show() {
		if (!availableAds.isEmpty()) {
			IRewardAd ad = availableAds.getFirst();
			if (ad.isValid() && !ad.isExpired()) {
				Activity activity = activityRef.get();
				if (activity != null) {
					// The head stays queued while it plays; onAdCompleted pops it.
					ad.show(activityRef.get(), this);
					if (availableAds.isEmpty()) {
						loadAds();
					}
				} else {
					listener.onError(-1, "Activity was null");
				}
			} else {
				// Drops an invalid or expired head, refilling if that emptied the queue.
				availableAds.pop();
				if (availableAds.isEmpty()) {
					loadAds();
				}
				listener.onError(-1, "Ad was not valid or had expired.");
			}
		} else {
			listener.onError(-1, "No ads available");
			loadAds();
		}
	}
	
	@Override
	public boolean isLoaded() {
		// Also starts a load when it returns false.
		if (availableAds.isEmpty()) {
			loadAds();
			return false;
		}
		
		return true;
	}
	
	public void loadAds() {
		Log.i("MySDK_Ads", "Checking if new rewarded ads can be loaded");

		if (!enabled) {
			Log.i("MySDK_Ads", "Requesting new rewarded ads is disabled.");
			return;
		}
		
		// Example: a request at t fails with 900; a call at t + 200000 logs 100000 ms left, and a
		// call after t + 300000 allows requests again.
		if (!canRequest) {
			long diff = System.currentTimeMillis() - lastReqTimestamp;
			if (diff > reqTimeout) {
				Log.i("MySDK_Ads", "Timeout over, can request rewarded videos again");
				canRequest = true;
			} else {
				Log.i("MySDK_Ads", "Rewarded video requests still disabled for " + (reqTimeout - diff) + "ms");
			}
		}

		// Requests even while ads are queued, as long as no batch is pending.
		if (canRequest && !loading) {
			loading = true;
			adLoader.loadAds(4, testMode);
			lastReqTimestamp = System.currentTimeMillis();
		}
	}

	@Override
	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setRewards(Reward[] rewards) {
		this.rewards = rewards;
	}

	@Override
	public void onAdsLoaded(Map<String, List<IRewardAd>> map) {
		Log.d("MySDK_Ads", "onAdsLoaded, ad.size:" + map.size());
		// Loaded ads are only queued; nothing is shown automatically.
		loading = false;
		
		Iterator<Map.Entry<String, List<IRewardAd>>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<IRewardAd>> pair = it.next();
			List<IRewardAd> rewardAds = pair.getValue();
			availableAds.addAll(rewardAds);
		}
	}

	@Override
	public void onAdFailed(int errorCode) {
		Log.e("MySDK_Ads", "Failed to load rewarded ad, errorcode: " + errorCode);

		if (errorCode == 900 || errorCode == 901) {
			Log.e("MySDK_Ads", "No ads received / still loading, setting ad request timeout");
			canRequest = false;
		} else {
			Log.e("MySDK_Ads", "Fatal error, disabling rewarded ad requests.");
			enabled = false;
		}
		
		// For 901 loading stays true, so no new batch is requested; for any other code it is
		// cleared.
		if (errorCode != 901)
			loading = false;
	}

	@Override
	public void onAdShown() {
		Log.i("MySDK_Ads", "RewardedVideo onAdShown");
		listener.onStarted();
	}

	@Override
	public void onAdClicked() {
		Log.i("MySDK_Ads", "RewardedVideo onAdClicked");
	}

	@Override
	public void onAdCompleted() {
		Log.i("MySDK_Ads", "RewardedVideo onAdCompleted");
		// The head is the ad show() played, since show leaves it queued.
		availableAds.pop();
		if (availableAds.isEmpty())
			loadAds();
	}

	@Override
	public void onAdClosed() {
		Log.i("MySDK_Ads", "RewardedVideo onAdClosed");
		if (!rewarded)
			listener.onCancel();
		rewarded = false;
	}

	@Override
	public void onRewarded() {
		Log.i("MySDK_Ads", "RewardedVideo onAdRewarded");
		listener.onComplete(rewards);
		rewarded = true;
	}

	@Override
	public void onAdError(int code, int subCode) {
		Log.i("MySDK_Ads", "RewardedVideo onAdError: " + code + " " + subCode);
		// Only the main code goes to the listener; subCode reaches the log only.
		listener.onError(code, "Failed to show ad");
	}

	/**
	 * Stores requestCount with today's date as yyyy-MM-dd in the default locale; apply writes in
	 * the background.
	 */
	private void updateRequestCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(REQUEST_COUNT_KEY, requestCount);
		editor.putString(LAST_REQUEST_DATE, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
		editor.apply();
	}
	private String getLastRequestDate(Context context) {
		// With no date stored, the default cannot match today's date, so the count reads as 0.
		return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE).getString(LAST_REQUEST_DATE, "");
	}
	private int getRequestCount(Context context) {
		// The stored count holds for the stored date only.
		if (!getLastRequestDate(context).equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))) {
			return 0;
		}
		return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE).getInt(REQUEST_COUNT_KEY, 0);
	}
}
