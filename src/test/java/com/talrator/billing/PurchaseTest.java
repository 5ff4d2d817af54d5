/*
 * Each test opens the game with the payment server running and an account set, calls pay() or
 * loadIncompletedPayments, then reads the BillingResults the shared callback collects. Where
 * validation runs on another thread, awaitResults polls while idling the main looper; other tests
 * read results straight after the call, so those outcomes must arrive before it returns. Stored
 * orders are checked as substrings of the JSON under uncompleted_iaps, owned purchases through
 * Iap.getOwnedPurchases.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.talrator.AppTest;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.example.GameActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import payments.PaymentServer;

/**
 * The game's pay call and the recovery of uncompleted payments, on the IAP stand-in and the
 * payment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTest {
    /**
     * Generated on first use and kept across tests; handInKeys still passes it to Iap on every
     * call, because Iap.reset() sets the signing key back to null.
     */
    private static KeyPair keys;

    /**
     * A thread-safe list, since results arrive from the validation thread while the test thread
     * reads them.
     */
    final List<BillingResult> results = new CopyOnWriteArrayList<>();
    final AbstractChinaBillingPayCallback callback = new AbstractChinaBillingPayCallback() {
        @Override
        public void onBillingResult(BillingResult result) {
            results.add(result);
        }
    };
    GameActivity game;

    @Before
    public void openGame() throws Exception {
        PaymentServer.start();
        HuaweiIdAuthManager.setAccount(true, true, 0);
        game = startGame();
    }

    /** Hands a key pair of the test's own to the IAP stand-in and to HUAWEI_PUB. */
    static void handInKeys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        Iap.setSigningKey(keys.getPrivate());
        // The public key goes in as Base64 of its X.509 encoding, so signatures made with the
        // private key verify against it.
        setMetaData("HUAWEI_PUB", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    PayInfo pay() {
        PayInfo order = new PayInfo(game, "coin1");
        Settings.Instance.getBiller().pay(order, callback);
        return order;
    }

    /** Waits for the results that come from the validation thread, then runs what it posts after them. */
    void awaitResults(int count) throws InterruptedException {
        // Polls every 20 ms for up to 15 s, idling the main looper each time so work posted from
        // the validation thread runs; a missing result ends in the assertion below rather than a
        // hang.
        long deadline = System.currentTimeMillis() + 15000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (results.size() < count && System.currentTimeMillis() < deadline);
        // The extra wait and idle let posts made after the last result, such as a recheck dialog,
        // run, and catch any result beyond the expected count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, results.size());
    }

    void assertResult(int index, PayInfo order, int result, String message) {
        assertEquals(order.getOrderID(), results.get(index).getPayInfo().getOrderID());
        assertEquals(result, results.get(index).getResult());
        assertEquals(message, results.get(index).getMessage());
    }

    static String storedOrders() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.talrator.huawei_demo", 0).getString("uncompleted_iaps", "");
    }

    @Test
    public void aPaidCheckoutIsValidatedByTheServerThenConsumed() throws Exception {
        handInKeys();
        Iap.setPaid(true);
        PayInfo order = pay();
        // The order is stored as uncompleted before any checkout answer, and removed only after
        // the purchase is consumed below.
        assertTrue(storedOrders().contains(order.getOrderID()));

        Activity wrapped = next(game);
        ShadowActivity.IntentForResult checkout = shadowOf(wrapped).peekNextStartedActivityForResult();
        assertEquals(Iap.ACTION_CHECKOUT, checkout.intent.getAction());
        assertEquals("6.00", checkout.intent.getStringExtra("amount"));
        answerScreen(wrapped);
        awaitResults(1);
        assertResult(0, order, 1, "Successful");
        assertTrue(Iap.getOwnedPurchases().isEmpty());
        assertFalse(storedOrders().contains(order.getOrderID()));
    }

    @Test
    public void anUnpaidCheckoutIsCancelled() throws Exception {
        handInKeys();
        // Without setPaid the checkout answers 60000, and the result is there as soon as the
        // screen is answered, with no wait.
        PayInfo order = pay();
        answerScreen(next(game));
        assertResult(0, order, 3, "Player cancelled the payment.");
    }

    @Test
    public void aRecreatedCheckoutWrapperWaitsForTheCheckoutItOpened() throws Exception {
        handInKeys();
        PayInfo order = pay();
        ActivityController<Activity> wrapper = nextController(game);
        // The wrapper is recreated while its checkout is open; the new instance must deliver the
        // answer for the same order and leave no checkout unanswered.
        wrapper.recreate();
        answerScreen(wrapper.get());
        assertNoneUnanswered(wrapper.get(), Iap.ACTION_CHECKOUT);
        assertResult(0, order, 3, "Player cancelled the payment.");
    }

    @Test
    public void withoutAKeyThePurchaseStopsAtItsSignatureCheck() {
        // No keys are handed in here, so the signature check fails and the payment ends before any
        // screen is started.
        Iap.setPaid(true);
        PayInfo order = pay();
        assertResult(0, order, 2, "doSignatureCheck failed");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void notLoggedInOffersTheLoginScreenThenPays() throws Exception {
        handInKeys();
        // 60050 makes isEnvReady fail with a status carrying a login intent; answering that screen
        // sets the status back to 0, so the checkout follows.
        Iap.setEnvStatus(60050);
        pay();
        Activity wrapped = next(game);
        assertEquals(Iap.ACTION_LOGIN, shadowOf(wrapped).peekNextStartedActivityForResult().intent.getAction());
        answerScreen(wrapped);
        Activity checkout = next(game);
        assertEquals(Iap.ACTION_CHECKOUT, shadowOf(checkout).peekNextStartedActivityForResult().intent.getAction());

        Iap.setEnvStatus(60050);
        PayInfo refused = pay();
        wrapped = next(game);
        ShadowActivity.IntentForResult login = shadowOf(wrapped).getNextStartedActivityForResult();
        // Cancelling the login screen ends this order with the first result, because the earlier
        // order's checkout was never answered.
        shadowOf(wrapped).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertResult(0, refused, 2, "Not logged in");
    }

    @Test
    public void otherEnvironmentFailuresEndThePayment() {
        Iap.setEnvStatus(60054);
        PayInfo unsupported = pay();
        Iap.setEnvStatus(60005);
        PayInfo notReady = pay();
        assertResult(0, unsupported, 2, "User region does not support billing");
        assertResult(1, notReady, 2, "Environment not ready.");
    }

    @Test
    public void aPendingValidationKeepsTheOrderAndItsRecheckSettlesIt() throws Exception {
        handInKeys();
        Iap.setPaid(true);
        PaymentServer.setPending(true);
        PayInfo order = pay();
        answerScreen(next(game));
        awaitResults(1);
        // A pending answer from the server keeps the order stored and ends with a dialog that
        // names it.
        assertResult(0, order, 2, "Pending");
        assertTrue(storedOrders().contains(order.getOrderID()));
        AlertDialog recheck = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(recheck).getMessage().toString().contains(order.getOrderID()));

        PaymentServer.setPending(false);
        // The positive button rechecks; with the server no longer pending, the recheck settles the
        // order silently.
        recheck.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitResults(2);
        assertResult(1, order, 1, "Checked uncompleted payment");
        assertTrue(results.get(1).isSilent());
        assertTrue(Iap.getOwnedPurchases().isEmpty());
        assertFalse(storedOrders().contains(order.getOrderID()));
    }

    @Test
    public void uncompletedPurchasesAreSettledBeforePaying() throws Exception {
        handInKeys();
        // The second argument becomes the purchase's developerPayload, which the app reads back as
        // the order id.
        Iap.own("coin1", "old-order-1", 0);
        Iap.own("coin2", "old-order-2", 1);
        PayInfo order = pay();
        awaitResults(3);
        Set<String> settled = new HashSet<>();
        for (BillingResult result : results) {
            settled.add(result.getPayInfo().getOrderID() + ":" + result.getResult());
        }
        // Compared as a set, since the two recoveries and the new order finish in no fixed order.
        assertEquals(new HashSet<>(Arrays.asList("old-order-1:1", "old-order-2:3", order.getOrderID() + ":3")), settled);
        // The checkout starts only after recovery, so this waits up to 10 s (500 tries of 20 ms)
        // for the game to start it.
        for (int i = 0; i < 500 && shadowOf(game).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(Iap.getOwnedPurchases().isEmpty());
        Activity checkout = next(game);
        // The checkout can open only because recovery consumed coin1; were it still owned,
        // createPurchaseIntentWithPrice would fail with 60051.
        assertEquals(Iap.ACTION_CHECKOUT, shadowOf(checkout).peekNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void anOwnedProductStillPendingEndsInARecheck() throws Exception {
        handInKeys();
        Iap.own("coin1", "old-order", 0);
        PaymentServer.setPending(true);
        PayInfo order = pay();
        awaitResults(2);
        // coin1 is still owned, so the new purchase intent fails with 60051 and this message; the
        // owned purchase is then checked and, still pending, is not deletable.
        assertResult(0, order, 2, "Product already owned...");
        assertEquals("old-order", results.get(1).getPayInfo().getOrderID());
        assertEquals(0, results.get(1).getResult());
        assertFalse(results.get(1).isGoodToDeleteFromSharedPrefs());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(order.getOrderID()));
    }

    @Test
    public void ownedPurchasesAreRecoveredWhenNoOrderIsStored() throws Exception {
        handInKeys();
        Iap.own("coin1", "lost-order", 0);
        // Nothing is stored under uncompleted_iaps, so lost-order can be found only among owned
        // purchases, with its id taken from the developerPayload.
        Settings.Instance.getBiller().loadIncompletedPayments(callback, false);
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        awaitResults(1);
        assertEquals("lost-order", results.get(0).getPayInfo().getOrderID());
        assertEquals(1, results.get(0).getResult());
        assertTrue(results.get(0).isSilent());
        assertTrue(Iap.getOwnedPurchases().isEmpty());
        assertFalse(loading.isShowing());
    }

    @Test
    public void storedOrdersAreCheckedOneByOne() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.talrator.huawei_demo", 0).edit()
                .putString("uncompleted_iaps", "{\"kept-order\":{\"order_id\":\"kept-order\",\"billing_index\":\"coin1\"}}").commit();
        Iap.setEnvStatus(60050);
        Settings.Instance.getBiller().loadIncompletedPayments(callback, false);
        assertEquals(4, results.get(0).getResult());
        assertTrue(storedOrders().contains("kept-order"));

        Iap.setEnvStatus(0);
        Settings.Instance.getBiller().loadIncompletedPayments(callback, false);
        assertEquals("kept-order", results.get(1).getPayInfo().getOrderID());
        // Once the environment is ready, the stored order, owned nowhere, ends with result 0 and
        // is removed.
        assertEquals(0, results.get(1).getResult());
        assertFalse(storedOrders().contains("kept-order"));
    }

    @Test
    public void aGuestIsNotChecked() throws Exception {
        handInKeys();
        Iap.own("coin1", "lost-order", 0);
        // Guest mode stops the check before the store is asked, so the purchase stays owned.
        AntiAddictionManager.INSTANCE.get().setGuestMode(true);
        Settings.Instance.getBiller().loadIncompletedPayments(callback, false);
        assertEquals(0, results.get(0).getResult());
        assertEquals("Guest mode, cannot check", results.get(0).getMessage());
        assertEquals(1, Iap.getOwnedPurchases().size());
    }
}
