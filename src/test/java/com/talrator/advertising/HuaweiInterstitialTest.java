/*
 * Robolectric tests for HuaweiInterstitial on a plain activity. Each test builds one ad for a
 * single slot id, records its listener calls as strings in events, and checks them together with
 * the dialog state and NativeAdLoader.requests. The teardown in AppTest resets the request
 * counters and ad expiry between tests. The tests cover showing and closing, the five-minute block
 * after a failed load, expired ads, closing on resume, and the meta-data switch that holds back
 * onShown until the ad is closed.
 */
package com.talrator.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.NativeAd;
import com.talrator.AppTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HuaweiInterstitialTest extends AppTest {
    /**
     * Listener calls in the order they happened, such as prepared then shown; each test asserts on
     * the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private HuaweiInterstitial interstitial(String adId) {
        // The constructor gets a one-element id array, and every test here passes true as the
        // third argument.
        HuaweiInterstitial ad = new HuaweiInterstitial(activity, new String[]{adId}, true);
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            public void onShown() { events.add("shown"); }
            public void onPrepared() { events.add("prepared"); }
            public void onError(String error, String description) { events.add("error: " + description); }
            public void onClicked() { events.add("clicked"); }
            public void onClosed() { events.add("closed"); }
        });
        return ad;
    }

    /**
     * Counts views added on top of the activity's content; the ad must appear in a dialog, so this
     * stays 0.
     */
    private int overlays() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

    private static void close(Dialog dialog) {
        // Clicks the close area, then runs the queued main-looper work so the close callbacks and
        // the next load finish before the assertions.
        dialog.findViewById(R.id.close_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showLoadsAdsAndOpensOneInADialogUntilClosed() throws Exception {
        HuaweiInterstitial ad = interstitial("native_slot_1");
        ad.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, NativeAdLoader.requests);
        assertEquals(0, overlays());
        assertEquals("Ad 1 (native_slot_1)", ((TextView) dialog.findViewById(R.id.ad_title_tv)).getText().toString());
        assertEquals("广告", ((TextView) dialog.findViewById(R.id.ad_label_tv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ad_download_btn).getVisibility());
        ImageView image = dialog.findViewById(R.id.ad_img_iv);
        // The image arrives outside the looper, so this polls up to 250 times at 20 ms each, about
        // five seconds, idling the looper on every pass.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the ad's image is loaded", image.getDrawable());
        assertEquals(Arrays.asList("prepared", "shown"), events);

        close(dialog);
        assertFalse(dialog.isShowing());
        // Closing brings a new prepared, so a second ad is already queued and the next show needs
        // no request.
        assertEquals(Arrays.asList("prepared", "shown", "closed", "prepared"), events);
        ad.show();
        assertEquals("the next queued ad, with no new request", 1, NativeAdLoader.requests);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedLoadReportsAnErrorAndBlocksRequestsForFiveMinutes() throws Exception {
        // A blank id makes the load fail.
        HuaweiInterstitial ad = interstitial(" ");
        ad.show();
        assertEquals(Arrays.asList("prepared", "error: Loading ad failed"), events);
        assertEquals(0, overlays());
        ad.show();
        assertEquals(1, NativeAdLoader.requests);
        assertEquals("error: Requesting new interstitials is disabled", events.get(2));
        assertEquals(0, overlays());

        Field lastRequest = HuaweiInterstitial.class.getDeclaredField("lastReqTimestamp");
        lastRequest.setAccessible(true);
        // Backdates the last request by five minutes plus 1 ms, just past the block, so the next
        // show requests again and the count reaches 2.
        lastRequest.setLong(ad, System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        ad.show();
        assertEquals(2, NativeAdLoader.requests);
    }

    @Test
    public void aStaleAdIsDroppedWithAnErrorAndTheScreenLeftClear() {
        HuaweiInterstitial ad = interstitial("native_slot_1");
        ad.show();
        close(ShadowDialog.getLatestDialog());
        events.clear();
        // From here every ad reports itself expired, so both shows drop their queued ad with an
        // error and open nothing.
        NativeAd.setExpired(true);
        ad.show();
        ad.show();
        assertEquals(Arrays.asList("error: Ad was not valid or had expired", "error: Ad was not valid or had expired"), events);
        assertEquals(0, overlays());
    }

    @Test
    public void resumingTheHostClosesAnOpenAd() {
        HuaweiInterstitial ad = interstitial("native_slot_1");
        ad.show();
        // Resuming the host closes the dialog and prepares the next ad, but reports no closed
        // event on this path.
        ad.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("prepared", "shown", "prepared"), events);
    }

    @Test
    public void theOnShownHackReportsShownOnClose() {
        // With this meta-data set, onShown is held back until the user closes the ad and is then
        // reported after closed.
        setMetaData("onshown_hack_enabled", "TRUE");
        HuaweiInterstitial ad = interstitial("native_slot_1");
        ad.show();
        assertEquals(Arrays.asList("prepared"), events);
        close(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("prepared", "closed", "shown", "prepared"), events);
    }
}
