/*
 * Tests the launch screen. With the splash allowed and an ad id set, it shows the splash view and
 * logo, then opens ChannelLoginActivity when the ad ends and finishes itself; without either
 * setting it goes straight on. Further tests check that a stored verification reaches
 * AntiAddictionManager and that coming back from the background skips the rest of the ad.
 */
package com.talrator.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.huawei.openalliance.ad.views.PPSSplashView;
import com.talrator.AppTest;
import com.talrator.billing.ChannelLoginActivity;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.antiaddiction.VerificationStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest extends AppTest {

    @Test
    public void showsTheSplashThenOpensTheLoginScreenOnDismissal() {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        PPSSplashView adView = splash.findViewById(R.id.splash_ad_view);
        // While the ad plays the splash view holds exactly one child, and no activity has been
        // started yet.
        assertEquals(1, adView.getChildCount());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.logo).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        idleFor(2000);
        assertEquals(ChannelLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A further 10 s covers the timeout; the login screen must not be started a second time.
        idleFor(10000);
        assertNull("the timeout does not open it twice", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void goesStraightOnWhenSplashIsNotAllowedOrHasNoAdId() {
        setMetaData("com_talrator_splash_allowed", "false");
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertNull(splash.findViewById(R.id.splash_ad_view));
        assertEquals(ChannelLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        setMetaData("com_talrator_splash_allowed", "true");
        // A blank id counts as no id, so the ad view is never inflated.
        setMetaData("ads_splash_id", " ");
        splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertNull(splash.findViewById(R.id.splash_ad_view));
        assertEquals(ChannelLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredVerificationIsHandedToAntiAddiction() {
        // Saved before the splash starts, as an earlier run would have left it.
        new VerificationStorageManager(RuntimeEnvironment.getApplication()).setVerified("张三", 30);
        Robolectric.buildActivity(SplashAdActivity.class).setup();
        idleFor(2000);
        // Age 30 comes from preferences alone, with no sign-in involved.
        assertEquals(30, AntiAddictionManager.INSTANCE.get().getUserAge());
    }

    @Test
    public void returningFromTheBackgroundSkipsTheRestOfTheAd() {
        // Pause, stop and restart mimic leaving the app and coming back; the login screen opens at
        // once, yet the splash is not destroyed.
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().pause().stop().restart().get();
        assertEquals(ChannelLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(splash.isDestroyed());
    }
}
