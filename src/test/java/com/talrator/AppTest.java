package com.talrator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.NativeAd;
import com.huawei.openalliance.ad.inter.data.RewardAd;
import com.talrator.advertising.SplashAdActivity;
import com.talrator.billing.HMSGameManager;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.example.GameActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import payments.PaymentServer;

/**
 * Runs the app as Android does, from its start, and plays the Huawei screens' part. Each test
 * begins with the stand-ins and the SDK's singletons as a new process would have them.
 */
public abstract class AppTest {

    @After
    public void resetProcess() throws Exception {
        Iap.reset();
        HuaweiIdAuthManager.setAccount(false, false, 0);
        PaymentServer.setPending(false);
        NativeAd.setExpired(false);
        RewardAd.setWatchedToEnd(true);
        NativeAdLoader.requests = 0;
        RewardAdLoader.requests = 0;
        BuoyClient.showing = false;
        PlayersClient.submittedEvents.clear();
        PlayersClient.submittedTransactionIds.clear();
        JosAppsClient.initCount = 0;
        AppUpdateClient.availableUpdate = null;
        HMSGameManager.INSTANCE.resetLogin();
        for (String name : new String[]{"initialized", "josAppsIsInitialized", "activityLifecycleListenerSet"}) {
            Field field = HMSGameManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(HMSGameManager.INSTANCE, false);
        }
        AntiAddictionManager.INSTANCE.get().setCheckCompletedListener(null);
        AntiAddictionManager.INSTANCE.get().setGuestMode(false);
        AntiAddictionManager.INSTANCE.get().setUserData(null);
    }

    /** Changes the app's meta-data, as another manifest would have it. */
    public static void setMetaData(String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates and resumes the activity that the app started last, as Android would. */
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        return AppTest.<T>nextController(from).get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> nextController(Activity from) throws ClassNotFoundException {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /** Plays the Huawei screen (sign-in, login, checkout) that wrapped asked for, handing back its answer. */
    public static void answerScreen(Activity wrapped) {
        ShadowActivity.IntentForResult asked = shadowOf(wrapped).getNextStartedActivityForResult();
        shadowOf(wrapped).getNextStartedActivity();
        Intent answer = HuaweiIdAuthService.ACTION_SIGN_IN.equals(asked.intent.getAction())
                ? HuaweiIdAuthManager.answer() : Iap.answer(asked.intent);
        shadowOf(wrapped).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    /** Fails if a screen with this action was asked for and is still unanswered. */
    public static void assertNoneUnanswered(Activity from, String action) {
        ShadowActivity.IntentForResult left;
        while ((left = shadowOf(from).getNextStartedActivityForResult()) != null) {
            Assert.assertNotEquals("asked for once", action, left.intent.getAction());
        }
    }

    /** Launcher to game: the splash, then the login screen with the sign-in answered. */
    public static GameActivity startGame() throws ClassNotFoundException {
        return startGameController().get();
    }

    public static ActivityController<GameActivity> startGameController() throws ClassNotFoundException {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        idleFor(2000);
        Activity login = next(splash);
        answerScreen(next(login));
        idleFor(2000);
        return nextController(login);
    }
}
