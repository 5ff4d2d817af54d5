/*
 * Tests HuaweiRewardedVideo through its listener. Each video is built on a fresh activity with one
 * reward of 100 and loads as soon as it is created. events records the started, complete, cancel
 * and error calls as text. RewardAd.setWatchedToEnd and an empty id decide the outcome, and
 * RewardAdLoader.requests counts the loads.
 */
package com.talrator.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.RewardAd;
import com.talrator.AppTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuaweiRewardedVideoTest extends AppTest {
    private final List<String> events = new ArrayList<>();

    private HuaweiRewardedVideo video(String adId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HuaweiRewardedVideo video = new HuaweiRewardedVideo(activity, new String[]{adId}, true);
        // onComplete must report this same reward, which the listener formats as the amount
        // followed by the name.
        video.setRewards(new Reward[]{new Reward("金币", 100)});
        video.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onStarted() { events.add("started"); }
            public void onComplete(Reward[] rewards) { events.add("complete: " + rewards[0].getAmount() + " " + rewards[0].getName()); }
            public void onCancel() { events.add("cancel"); }
            public void onError(int errorCode, String error) { events.add("error " + errorCode + ": " + error); }
        });
        return video;
    }

    /**
     * Backdates the last request by six minutes, past the five-minute back-off, so the next
     * isLoaded call may request again.
     */
    private static void requestedSixMinutesAgo(HuaweiRewardedVideo video) throws Exception {
        Field lastRequest = HuaweiRewardedVideo.class.getDeclaredField("lastReqTimestamp");
        lastRequest.setAccessible(true);
        lastRequest.setLong(video, System.currentTimeMillis() - 6 * 60 * 1000);
    }

    @Test
    public void watchingToTheEndRewardsThePlayer() {
        HuaweiRewardedVideo video = video("reward_slot_1");
        assertEquals("loads on creation", 1, RewardAdLoader.requests);
        assertTrue(video.isLoaded());
        video.show();
        assertEquals(Arrays.asList("started", "complete: 100 金币"), events);
    }

    @Test
    public void closingBeforeTheRewardCancels() {
        RewardAd.setWatchedToEnd(false);
        HuaweiRewardedVideo video = video("reward_slot_1");
        video.show();
        assertEquals(Arrays.asList("started", "cancel"), events);
    }

    @Test
    public void noAdBacksOffFiveMinutesButOtherErrorsStopRequests() throws Exception {
        // An empty id yields error -1 with the message "No ads available".
        HuaweiRewardedVideo video = video("");
        video.show();
        assertEquals(Arrays.asList("error -1: No ads available"), events);
        assertFalse(video.isLoaded());
        assertEquals(1, RewardAdLoader.requests);

        requestedSixMinutesAgo(video);
        // Once the back-off has passed, isLoaded itself sends a new request, so the count rises to
        // 2 while nothing is loaded.
        assertFalse(video.isLoaded());
        assertEquals(2, RewardAdLoader.requests);

        // Error code 3 is handled apart from the no-ad case: after it, even a backdated timestamp
        // brings no further request.
        video.onAdFailed(3);
        requestedSixMinutesAgo(video);
        assertFalse(video.isLoaded());
        assertEquals(2, RewardAdLoader.requests);
    }
}
