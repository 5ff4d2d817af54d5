/*
 * Runs the game activity through start, pause, resume, recreation and destroy, and checks what the
 * Huawei game classes record in their static fields: analytics setup, a single JosAppsClient init,
 * whether the buoy shows, and the GAMEBEGIN and GAMEEND events sent to PlayersClient. Expected
 * counts include the two GAMEBEGIN events sent at start-up. The last test checks that an available
 * update makes the login activity show an update dialog and start nothing.
 */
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
import org.robolectric.android.controller.ActivityController;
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
        // Start-up sends two GAMEBEGIN events, so the pause's GAMEEND lands at index 2 and the
        // resume's GAMEBEGIN at index 3.
        assertEquals(Arrays.asList("GAMEBEGIN", "GAMEBEGIN"), PlayersClient.submittedEvents);

        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(game);
        assertFalse(BuoyClient.showing);
        assertEquals("GAMEEND", PlayersClient.submittedEvents.get(2));
        // GAMEEND must reuse the transaction id of the last GAMEBEGIN sent before the pause.
        assertEquals("the session that GAMEBEGIN opened", PlayersClient.submittedTransactionIds.get(1), PlayersClient.submittedTransactionIds.get(2));
        instrumentation.callActivityOnResume(game);
        assertTrue(BuoyClient.showing);
        // Resuming must not initialise JosAppsClient a second time.
        assertEquals(1, JosAppsClient.initCount);
        assertEquals("GAMEBEGIN", PlayersClient.submittedEvents.get(3));

        // Hiding the buoy by hand first proves that leaving guest mode, not the earlier resume, is
        // what shows it again.
        BuoyClient.showing = false;
        AntiAddictionManager.INSTANCE.get().setGuestMode(false);
        assertTrue("shown again when a check completes", BuoyClient.showing);
    }

    @Test
    public void aGuestSendsNoPlayerEvents() throws Exception {
        GameActivity game = startGame();
        assertTrue(AntiAddictionManager.INSTANCE.get().isGuestMode());
        // Start-up events are dropped so that only the pause and resume are judged.
        PlayersClient.submittedEvents.clear();
        new Instrumentation().callActivityOnPause(game);
        new Instrumentation().callActivityOnResume(game);
        assertTrue(PlayersClient.submittedEvents.isEmpty());
        assertTrue(BuoyClient.showing);
    }

    @Test
    public void aMinorsGameSendsAHeartbeatEveryFifteenMinutesUntilItIsDestroyed() throws Exception {
        HuaweiIdAuthManager.setAccount(true, false, 0);
        ActivityController<GameActivity> game = startGameController();
        assertEquals(Arrays.asList("GAMEBEGIN", "GAMEBEGIN"), PlayersClient.submittedEvents);
        idleFor(15 * 60 * 1000);
        assertEquals(Arrays.asList("GAMEBEGIN", "GAMEBEGIN", "GAMEBEGIN"), PlayersClient.submittedEvents);

        // Recreation sends GAMEEND for the old activity and one GAMEBEGIN for the new one, taking
        // the count from 3 to 5.
        game.recreate();
        assertEquals(5, PlayersClient.submittedEvents.size());
        idleFor(15 * 60 * 1000);
        // Had the old activity's heartbeat outlived the recreation, this wait would add two events
        // and give 7.
        assertEquals("one heartbeat, from the new activity only", 6, PlayersClient.submittedEvents.size());
        game.pause().stop().destroy();
        // Thirty minutes, two heartbeat periods, add no GAMEBEGIN after destroy; the only new
        // event is the GAMEEND from the pause.
        idleFor(30 * 60 * 1000);
        assertEquals(Arrays.asList("GAMEBEGIN", "GAMEBEGIN", "GAMEBEGIN", "GAMEEND", "GAMEBEGIN", "GAMEBEGIN", "GAMEEND"), PlayersClient.submittedEvents);
    }

    @Test
    public void anUpdateShowsTheUpdateDialogInsteadOfSigningIn() {
        AppUpdateClient.availableUpdate = new ApkUpgradeInfo("2.0");
        Activity login = Robolectric.buildActivity(ChannelLoginActivity.class).setup().get();
        assertEquals("Update 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
