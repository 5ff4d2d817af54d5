/*
 * Tests the login screen's sign-in flow. signIn sets the account's real-name and adult flags and
 * an extra-info error code, opens the screen and answers the sign-in it asks for. Results are read
 * from AntiAddictionManager (age and guest mode) and from the views: verified adults are recorded
 * as 19, minors as 17 and unverified accounts as guests, and each success starts GameActivity two
 * seconds later. Error codes 7022, 7013 and others, a recreated sign-in wrapper and a missing
 * network are tested separately.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.talrator.AppTest;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoginActivityTest extends AppTest {

    /** Opens the login screen with the account as given and answers the sign-in screen. */
    private static ChannelLoginActivity signIn(boolean realName, boolean adult, int extraInfoError) throws Exception {
        HuaweiIdAuthManager.setAccount(realName, adult, extraInfoError);
        // Setup makes the screen start its sign-in wrapper, which next then builds so that its
        // request can be answered.
        ChannelLoginActivity login = Robolectric.buildActivity(ChannelLoginActivity.class).setup().get();
        answerScreen(next(login));
        return login;
    }

    private static AntiAddictionManager.AntiAddictionManagerInstance antiAddiction() {
        return AntiAddictionManager.INSTANCE.get();
    }

    private static void assertOpensGameAfterTwoSeconds(Activity login) {
        // Checks the delay from both sides: nothing has started at 1.9 s, and GameActivity has
        // started at 2.0 s.
        idleFor(1900);
        assertNull(shadowOf(login).getNextStartedActivity());
        idleFor(100);
        assertEquals(GameActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdultSignsInAndTheGameOpens() throws Exception {
        ChannelLoginActivity login = signIn(true, true, 0);
        assertFalse(antiAddiction().isGuestMode());
        assertEquals(19, antiAddiction().getUserAge());
        assertOpensGameAfterTwoSeconds(login);
    }

    @Test
    public void aMinorIsRecordedAs17AndAnUnverifiedAccountAsAGuest() throws Exception {
        assertOpensGameAfterTwoSeconds(signIn(true, false, 0));
        assertEquals(17, antiAddiction().getUserAge());

        // Runs the teardown in the middle of the test so the second sign-in starts from a clean
        // state.
        resetProcess();
        assertOpensGameAfterTwoSeconds(signIn(false, false, 0));
        assertTrue(antiAddiction().isGuestMode());
    }

    @Test
    public void aRecreatedSignInWrapperWaitsForTheSignInItOpened() throws Exception {
        HuaweiIdAuthManager.setAccount(true, true, 0);
        ChannelLoginActivity login = Robolectric.buildActivity(ChannelLoginActivity.class).setup().get();
        ActivityController<Activity> wrapper = nextController(login);
        // Recreating the wrapper must not open a second sign-in; after one answer, no request with
        // that action may remain.
        wrapper.recreate();
        answerScreen(wrapper.get());
        assertNoneUnanswered(wrapper.get(), HuaweiIdAuthService.ACTION_SIGN_IN);
        assertOpensGameAfterTwoSeconds(login);
    }

    @Test
    public void status7022ContinuesAsAnAdult() throws Exception {
        // With code 7022 a minor account is still recorded as age 19, as for an adult.
        assertOpensGameAfterTwoSeconds(signIn(true, false, 7022));
        assertEquals(19, antiAddiction().getUserAge());
    }

    @Test
    public void status7013ResetsTheLoginAndRetrySignsInAgain() throws Exception {
        ChannelLoginActivity login = signIn(true, true, 7013);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnRetry).getVisibility());
        // The status text starts with the failure prefix, and the retry button is shown.
        assertTrue(((TextView) login.findViewById(R.id.txtRNAStatus)).getText().toString().startsWith("实名认证失败"));

        HuaweiIdAuthManager.setAccount(true, true, 0);
        // Retry hides itself and asks for sign-in again, this time with an account that returns no
        // error.
        login.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.btnRetry).getVisibility());
        answerScreen(next(login));
        assertEquals(19, antiAddiction().getUserAge());
        assertOpensGameAfterTwoSeconds(login);
    }

    @Test
    public void otherErrorsShowTheFailureViewAndGuestOpensTheGame() throws Exception {
        ChannelLoginActivity login = signIn(true, true, 7021);
        // Even after two seconds no game starts; the user must choose guest, which then opens it
        // at once.
        idleFor(2000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnGuest).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtGuestExplanation).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.btnGuest).performClick();
        assertTrue(antiAddiction().isGuestMode());
        assertEquals(GameActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noConnectionShowsTheFailureViewAndTheNetworkDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows retry and a network error dialog and starts
        // nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChannelLoginActivity login = Robolectric.buildActivity(ChannelLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnRetry).getVisibility());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("网络错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull("nothing asked of Huawei", shadowOf(login).getNextStartedActivity());
    }
}
