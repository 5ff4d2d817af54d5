package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.talrator.AppTest;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.example.GameActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HMSGameManagerTest extends AppTest {

    @Test
    public void theGameActivityShowsTheFloatWindowAndReportsPlayTime() throws Exception {
        HuaweiIdAuthManager.setAccount(true, true, 0);
        GameActivity game = startGame();
        assertNotNull(HiAnalytics.initializedWith);
        assertEquals(game, Settings.Instance.getGameMainActivity());
        assertEquals(1, JosAppsClient.initCount);
        assertTrue(BuoyClient.showing);
        assertEquals(Arrays.asList("GAMEBEGIN", "GAMEBEGIN"), PlayersClient.submittedEvents);

        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(game);
        assertFalse(BuoyClient.showing);
        assertEquals("GAMEEND", PlayersClient.submittedEvents.get(2));
        instrumentation.callActivityOnResume(game);
        assertTrue(BuoyClient.showing);
        assertEquals(1, JosAppsClient.initCount);
        assertEquals("GAMEBEGIN", PlayersClient.submittedEvents.get(3));

        BuoyClient.showing = false;
        AntiAddictionManager.INSTANCE.get().setGuestMode(false);
        assertTrue("shown again when a check completes", BuoyClient.showing);
    }

    @Test
    public void aGuestSendsNoPlayerEvents() throws Exception {
        GameActivity game = startGame();
        assertTrue(AntiAddictionManager.INSTANCE.get().isGuestMode());
        PlayersClient.submittedEvents.clear();
        new Instrumentation().callActivityOnPause(game);
        new Instrumentation().callActivityOnResume(game);
        assertTrue(PlayersClient.submittedEvents.isEmpty());
        assertTrue(BuoyClient.showing);
    }

    @Test
    public void aMinorsGameSendsAHeartbeat() throws Exception {
        HuaweiIdAuthManager.setAccount(true, false, 0);
        startGame();
        long deadline = System.currentTimeMillis() + 5000;
        while (PlayersClient.submittedEvents.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("GAMEBEGIN", "GAMEBEGIN", "GAMEBEGIN"), PlayersClient.submittedEvents);
    }

    @Test
    public void anUpdateShowsTheUpdateDialogInsteadOfSigningIn() {
        AppUpdateClient.availableUpdate = new ApkUpgradeInfo("2.0");
        Activity login = Robolectric.buildActivity(ChannelLoginActivity.class).setup().get();
        assertEquals("Update 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
