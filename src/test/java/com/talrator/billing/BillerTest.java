/*
 * Tests the biller reached through Settings.Instance: looking up billing points by index, the
 * format of order ids, and the exit confirmation dialog. The tests that use the billing wrapper
 * set up GameActivity first.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrator.AppTest;
import com.talrator.common.Settings;
import com.talrator.example.GameActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillerTest extends AppTest {

    @Test
    public void billingPointsAreFoundByTheirIndexOnly() {
        Robolectric.buildActivity(GameActivity.class).setup();
        IBillingWrapper wrapper = Settings.Instance.getBiller().getBillingWrapper();
        // Only coin1 is defined, at ¥6; after an empty map or a null map, lookups return null
        // rather than throwing.
        assertEquals("¥6", wrapper.getBillingPoint("coin1").getPrice());
        assertNull(wrapper.getBillingPoint("coin2"));
        wrapper.setBillingPoints(new HashMap<String, BillingPoint>());
        assertNull(wrapper.getBillingPoint("coin1"));
        wrapper.setBillingPoints(null);
        assertNull(wrapper.getBillingPoint("coin1"));
    }

    @Test
    public void orderIdsAreSixteenRandomHexCharacters() {
        String orderId = Settings.Instance.getBiller().getOrderId();
        // Sixteen lowercase hex digits, and two calls in a row give different ids.
        assertTrue(orderId, orderId.matches("[0-9a-f]{16}"));
        assertNotEquals(orderId, Settings.Instance.getBiller().getOrderId());
    }

    @Test
    public void confirmingTheExitDialogCallsTheGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        final int[] exits = {0};
        TalraTorExitCallback callback = new TalraTorExitCallback() {
            @Override
            public void onExit() {
                exits[0]++;
            }
        };
        // The application context is not an activity, so no dialog appears and the callback never
        // runs.
        Settings.Instance.getBiller().getBillingWrapper().exit(RuntimeEnvironment.getApplication(), callback);
        assertNull("no dialog without an activity", ShadowAlertDialog.getLatestAlertDialog());

        Settings.Instance.getBiller().getBillingWrapper().exit(game, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued click: cancelling leaves the counter at 0, and confirming later raises
        // it to 1.
        idleFor(0);
        assertEquals(0, exits[0]);
        Settings.Instance.getBiller().getBillingWrapper().exit(game, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(1, exits[0]);
    }
}
