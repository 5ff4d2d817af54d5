/*
 * Dialog showing one Huawei native ad with its title, label, first image fetched in the
 * background, an optional download button and a close control. The onshown_hack_enabled metadata
 * decides whether onShown is reported as soon as the content is built or only from close().
 * close() runs when the close control is tapped, when the image fails to load and when the image
 * URL is malformed.
 */
package com.talrator.advertising;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.download.app.AppStatus;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.talrator.common.ImageLoadingTask;
import com.talrator.common.Log;
import com.talrator.services.utils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class HuaweiInterstitialDialog extends Dialog {
	
	private final INativeAd ad;
	private final InterstitialAdListener listener;

	public HuaweiInterstitialDialog(Context context, INativeAd ad, InterstitialAdListener listener) {
		// cancelable is false, so back and outside taps do not dismiss it; it leaves through
		// close() or an outside dismiss().
		super(context, false, (DialogInterface.OnCancelListener) null);
		this.ad = ad;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, as it does here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_item_native_big_img);
		
		Log.i("MySDK_Ads", "Going to try displaying interstitial");
		
		final PPSNativeView nativeView = findViewById(R.id.ad_root_layout);
		nativeView.register(ad);

		TextView titleTv = findViewById(R.id.ad_title_tv);
		ImageView contentIv = findViewById(R.id.ad_img_iv);
		TextView labelTv = findViewById(R.id.ad_label_tv);
		final AppDownloadButton downloadBtn = findViewById(R.id.ad_download_btn);
		RelativeLayout closeLayout = findViewById(R.id.close_layout);

		titleTv.setText(ad.getTitle());
		labelTv.setText(ad.getLabel());

		if (nativeView.register(downloadBtn)) {
			downloadBtn.setVisibility(View.VISIBLE);
			downloadBtn.refreshStatus();
		} else {
			downloadBtn.setVisibility(View.GONE);
		}
		
		
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// During a download or install nativeView.onClose is skipped, but the listener is
				// still told and the dialog closes.
				if (downloadBtn.getStatus() != AppStatus.DOWNLOADING && downloadBtn.getStatus() != AppStatus.INSTALLING)
					nativeView.onClose();
				
				
				listener.onClosed();
				close();
			}
		});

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

						// close() dismisses and, with the flag on, also reports onShown.
						close();
					}
				});
				imageTask.execute(url);
			} catch (MalformedURLException e) {
				Log.e("MySDK_Ads", "Interstitial error, url was incorrect: " + urlString);
				listener.onError("-1", "Interstitial error, url was incorrect");

				close();
				// Returns before the trailing onShown check.
				return;
			}
		}
		
		
		
		
		
		// Read again in close() rather than kept in a field.
		boolean onShownHack = utils.getMetaData(getContext().getApplicationContext(), "onshown_hack_enabled").toLowerCase().equals("true");
		if (!onShownHack) {
			Log.i("MySDK_Ads", "Ad shown (onShown hack is disabled).");
			listener.onShown();
		}
		
		
		
		
	}
	
	/**
	 * Each of the dialog's own exits comes through here, so with the flag on, onShown is sent once
	 * per exit.
	 */
	private void close() {
		this.dismiss();

		boolean onShownHack = utils.getMetaData(getContext().getApplicationContext(), "onshown_hack_enabled").toLowerCase().equals("true");
		if (onShownHack) {
			Log.i("MySDK_Ads", "Ad shown (onShown hack is enabled).");
			listener.onShown();
		}
	}

}
