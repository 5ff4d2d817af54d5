/*
 * Wraps HMS game services in one shared enum instance: a one-time analytics and app-update check,
 * account sign-in, a lazily built players client, the current player, begin and end player events,
 * and rate-limited extra-info queries. The request methods are layered callbacks:
 * requestPlayerInfo and submitPlayerEvent go through requestPlayersClient, which goes through
 * requestAuthHuaweiId, which goes through initialize. Each layer caches its result in a field, so
 * later calls answer at once. setActivityLifecycleListener ties this to activity callbacks. It
 * shows and hides the floating window, sends GAMEBEGIN on resume and GAMEEND on pause of the main
 * game activity, and schedules 15-minute heartbeats for non-guest users under 18. resetLogin
 * clears the cached sign-in, client, player, transaction and extra-info state, so the next request
 * signs in again.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.antiaddiction.AntiAddictionRestrictionCheckListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public enum HMSGameManager {
    INSTANCE;

    /**
     * submitPlayerEvent sends name() as the event type; a GAMEBEGIN answer carries the transaction
     * id that a later GAMEEND reuses.
     */
    public enum PlayerEvent { GAMEBEGIN, GAMEEND }

    /**
     * Passed to the sign-in wrapper and checked again in its result callback, so results with any
     * other code are ignored.
     */
    private static final int HUAWEI_SIGNIN_REQUEST_CODE = 3000;

    /**
     * Set as soon as the update check starts and never reset, not even by resetLogin, so the check
     * runs at most once for this instance.
     */
    private boolean initialized;
    /**
     * Guards the one-time JosAppsClient init done on the first qualifying resume; never reset.
     */
    private boolean josAppsIsInitialized;

    /**
     * Cached sign-in result; while it is non-null, requestAuthHuaweiId returns it without showing
     * sign-in.
     */
    private AuthHuaweiId authHuaweiId;
    private PlayersClient playersClient;

    private Player player;
    /**
     * Id from the last successful GAMEBEGIN; a successful GAMEEND or resetLogin clears it, and
     * requestTransactionId and requestPlayerExtraInfo read it.
     */
    private String lastTransactionId;

    /**
     * Wall-clock millis of the last successful extra-info query; 0 means none, which makes
     * canQueryPlayerExtraInfo true.
     */
    private long lastPlayerExtraInfoCheckTimeStamp;
    private PlayerExtraInfo playerExtraInfo;
    /**
     * Keeps repeated calls from registering the lifecycle callbacks more than once.
     */
    private boolean activityLifecycleListenerSet = false;

    /**
     * Result hook with no failure path, used by verifyPlayerInfo.
     */
    public interface Callback <T> {
        void onResult(T result);
    }

    /**
     * Starts analytics and the update check on the first call; later calls report success at once.
     * The listener is called from the update callback only when no update is offered or a store
     * error occurs, and never through onFailure.
     */
    public void initialize(Activity act, HMSResultListener<Void> listener) {
        if(!initialized) {
            // Weak, so the pending update callback does not keep the activity alive.
            WeakReference<Activity> actRef = new WeakReference<>(act);
            HiAnalyticsTools.enableLog();
            // Initialize the analytics instance.
            HiAnalytics.getInstance(act);

            AppUpdateClient client = JosApps.getAppUpdateClient(act);
            CheckUpdateCallBack callback = new CheckUpdateCallBack() {
                @Override
                public void onUpdateInfo(Intent intent) {
                    if(intent == null) {
                        return;
                    }
                    // Missing extras read as -1, or as null for the reason string.
                    int status = intent.getIntExtra("status", -1);
                    int rtnCode = intent.getIntExtra("failcause", -1);
                    String rtnMessage = intent.getStringExtra("failreason");
                    Log.i("MySDK_AA", "onUpdateInfo status: " + status + ", rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage);
                    // Only an ApkUpgradeInfo extra counts as an available update; anything else,
                    // null included, is handled as no update or a failed check.
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    if (info instanceof ApkUpgradeInfo) {
                        Log.i("MySDK_AA", "There is a new update");
                        ApkUpgradeInfo apkUpgradeInfo = (ApkUpgradeInfo) info;
                        AppUpdateClient appUpdateClient = JosApps.getAppUpdateClient(actRef.get());
                        appUpdateClient.showUpdateDialog(actRef.get(), apkUpgradeInfo, true);
                        Log.i("MySDK_AA", "showUpdateDialog success");
                    } else {
                        Log.i("MySDK_AA", "There is no update or update check failed.");
                        listener.onSuccess(null);
                    }
                }

                @Override
                public void onMarketInstallInfo(Intent intent) {

                }

                @Override
                public void onMarketStoreError(int i) {
                    Log.i("MySDK_AA", "Update check failed: market store error " + i);
                    listener.onSuccess(null);
                }

                @Override
                public void onUpdateStoreError(int i) {
                    Log.i("MySDK_AA", "Update check failed: update store error " + i);
                    listener.onSuccess(null);
                }
            };
            // The check is asynchronous and initialized is set right after starting it. A second
            // initialize call made during the check therefore takes the else branch and succeeds
            // at once.
            client.checkAppUpdate(act, callback);

            initialized = true;
        } else {
            listener.onSuccess(null);
        }
    }

    /**
     * Keeps initialized, josAppsIsInitialized and the lifecycle registration, so only the account
     * chain is rebuilt.
     */
    public void resetLogin() {
        Log.w("MySDK_AA", "Login info reset!!!!!!!");
        authHuaweiId = null;
        playersClient = null;

        player = null;
        lastTransactionId = null;
        playerExtraInfo = null;
        // Zero lets the next extra-info request query again at once.
        lastPlayerExtraInfoCheckTimeStamp = 0;
    }

    /**
     * Activities are matched either by identity against the main game activity from Settings or by
     * simple class name.
     */
    public void setActivityLifecycleListener(Application app) {
        if(activityLifecycleListenerSet) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean onCreated = false;
            // Main-looper handler; heartbeats are posted with the activity as token, so
            // onActivityDestroyed can drop them all in one call.
            private final Handler beatHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if(activity.equals(Settings.Instance.getGameMainActivity())) {
                    onCreated = true;

                    // Heartbeats run only for non-guest users whose age is below 18; age and guest
                    // mode are read once, when the main activity is created.
                    if(!AntiAddictionManager.INSTANCE.get().isGuestMode() && AntiAddictionManager.INSTANCE.get().getUserAge() < 18) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                // Reposts itself before submitting, so the next beat comes 900,000
                                // ms later on the uptime clock whether or not this one succeeds;
                                // that clock does not advance during deep sleep.
                                beatHandler.postAtTime(this, activity, SystemClock.uptimeMillis() + 15 * 60 * 1000);
                                // Each beat sends GAMEBEGIN again, and on success that replaces
                                // lastTransactionId with the newly returned id.
                                submitPlayerEvent(activity, PlayerEvent.GAMEBEGIN, new HMSResultListener<String>() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e("MySDK_AA", "HMSGameManager: sending heartbeat failed");
                                    }

                                    @Override
                                    public void onSuccess(String jsonRequest) {
                                        Log.i("MySDK_AA", "HMSGameManager: Sending heartbeat successful");
                                    }
                                });
                            }
                        };

                        // On the main thread, 15 minutes after onActivityResumed has sent GAMEBEGIN,
                        // then every 15 minutes, until this activity is destroyed.
                        beatHandler.postAtTime(task, activity, SystemClock.uptimeMillis() + 15 * 60 * 1000);

                    }
                }
            }
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Both the main game activity and the start activity get the floating window; only
                // the main one installs the check listener and sends GAMEBEGIN.
                if(activity.equals(Settings.Instance.getGameMainActivity()) || activity.getClass().getSimpleName().equals("MyStartActivity")) {
                    WeakReference<Activity> actRef = new WeakReference<>(activity);
                    // Runs JosAppsClient.init once for this instance, on the first qualifying
                    // resume.
                    if(!josAppsIsInitialized) {
                        Log.i("MySDK_Billing", "Initializing JosAppsClient");
                        JosAppsClient appsClient = JosApps.getJosAppsClient(activity, null);
                        appsClient.init();
                        josAppsIsInitialized = true;
                    }
                    showHuaweiFloatWindow(actRef.get());
                    if(activity.equals(Settings.Instance.getGameMainActivity())) {
                        // After an anti-addiction check completes, shows the floating window again
                        // if the activity can still be reached.
                        AntiAddictionManager.INSTANCE.get().setCheckCompletedListener(new AntiAddictionRestrictionCheckListener() {
                            @Override
                            public void onCheckCompleted() {
                                if (actRef != null && actRef.get() != null) {
                                    showHuaweiFloatWindow(actRef.get());
                                }
                            }
                        });
                        // Guests send no player events; for everyone else this can trigger sign-in
                        // through the requestPlayersClient chain.
                        if(!AntiAddictionManager.INSTANCE.get().isGuestMode()) {
                            submitPlayerEvent(activity, PlayerEvent.GAMEBEGIN, getNopListener());
                        }
                    }
                }

                // The channel login activity triggers initialize; its window appears only once
                // initialize reports success.
                if(activity.getClass().getSimpleName().equals("ChannelLoginActivity")) {
                    initialize(activity, new HMSResultListener<Void>() {
                        @Override
                        public void onFailure(Exception e) {

                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                            showHuaweiFloatWindow(activity);
                        }
                    });
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Hides the window on pause of each of the three activities that show it on
                // resume.
                if(activity.equals(Settings.Instance.getGameMainActivity()) || activity.getClass().getSimpleName().equals("ChannelLoginActivity") || activity.getClass().getSimpleName().equals("MyStartActivity")) {
                    Log.i("MySDK_Billing", "Requesting to hide Float Window. onActivityPaused of " + activity.getClass().getSimpleName());
                    Games.getBuoyClient(activity).hideFloatWindow();
                }

                // Pairs with the GAMEBEGIN sent on resume; submitPlayerEvent reuses
                // lastTransactionId for it when one is set.
                if(activity.equals(Settings.Instance.getGameMainActivity()) && !AntiAddictionManager.INSTANCE.get().isGuestMode()) {
                    submitPlayerEvent(activity, PlayerEvent.GAMEEND, getNopListener());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops every pending heartbeat posted with this activity as token; activities
                // that posted none are unaffected.
                beatHandler.removeCallbacksAndMessages(activity);
            }
        });
        activityLifecycleListenerSet = true;
    }

    private void showHuaweiFloatWindow(Activity activity) {
        Log.i("MySDK_Billing", "Requesting to show Float Window. onResume of " + activity.getClass().getSimpleName());
        Games.getBuoyClient(activity).showFloatWindow();
    }

    /**
     * Returns the cached sign-in. Otherwise, once initialize reports success, it launches the
     * sign-in intent through ResultActivityWrapper and parses the result. A successful parse is
     * stored in authHuaweiId before the listener hears of it.
     */
    public void requestAuthHuaweiId(Activity act, HMSResultListener<AuthHuaweiId> listener) {
        WeakReference<Activity> actRef = new WeakReference<>(act);
        initialize(act, new HMSResultListener<Void>() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (HMSGameManager.this.authHuaweiId != null) {
                    Log.i("MySDK_AA", "AuthHuaweiId exists");
                    listener.onSuccess(HMSGameManager.this.authHuaweiId);
                } else {
                    Log.i("MySDK_AA", "Requesting AuthHuaweiId");
                    HuaweiIdAuthParamsHelper authParamsHelper =
                            new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
                    HuaweiIdAuthParams authParams = authParamsHelper.createParams();
                    HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(actRef.get(), authParams);

                    // The wrapper hosts startActivityForResult in its own helper activity, so the
                    // caller's activity needs no onActivityResult hook.
                    ResultActivityWrapper resultActivityWrapper = new ResultActivityWrapper(actRef.get(), authService.getSignInIntent(), HUAWEI_SIGNIN_REQUEST_CODE, new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (requestCode == HUAWEI_SIGNIN_REQUEST_CODE) {
                                // Missing result data is reported as a failure without any
                                // parsing.
                                if (data == null) {
                                    Log.i("MySDK_AA", "signIn intent is null");
                                    listener.onFailure(new Exception("SignIn intent is null"));
                                    return;
                                }
                                Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);

                                authHuaweiIdTask
                                .addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                                    @Override
                                    public void onSuccess(AuthHuaweiId authHuaweiId) {
                                        Log.i("MySDK_AA", "sign in success.");
                                        HMSGameManager.this.authHuaweiId = authHuaweiId;
                                        listener.onSuccess(authHuaweiId);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e("MySDK_AA", "parseAuthResultFromIntent failed");
                                        listener.onFailure(e);
                                    }
                                });
                            }
                        }
                    });
                    resultActivityWrapper.launchActivityForResult();
                }
            }
        });
    }

    /**
     * Builds a players client from the signed-in account and caches it; once cached, it is
     * returned without going through sign-in.
     */
    public void requestPlayersClient(Activity act, HMSResultListener<PlayersClient> listener) {
        if(playersClient != null) {
            Log.i("MySDK_AA", "PlayersClient exists");
            listener.onSuccess(playersClient);
        } else {
            Log.i("MySDK_AA", "Requesting PlayersClient");
            requestAuthHuaweiId(act, new HMSResultListener<AuthHuaweiId>() {
                @Override
                public void onFailure(Exception e) {
                    listener.onFailure(e);
                }

                @Override
                public void onSuccess(AuthHuaweiId authHuaweiId) {
                    PlayersClient client = Games.getPlayersClient(act, authHuaweiId);
                    HMSGameManager.this.playersClient = client;
                    listener.onSuccess(client);
                }
            });
        }
    }

    /**
     * Fetches the current player from the players client. It caches the player only after
     * verifyPlayerInfo reports SUCCESS; any other code reaches onFailure.
     */
    public void requestPlayerInfo(Activity act, HMSResultListener<Player> listener) {
        if(player != null) {
            Log.i("MySDK_AA", "PlayerInfo exists");
            listener.onSuccess(player);
        } else {
            Log.i("MySDK_AA", "Requesting PlayerInfo");
            requestPlayersClient(act, new HMSResultListener<PlayersClient>() {
                @Override
                public void onFailure(Exception e) {
                    listener.onFailure(e);
                }

                @Override
                public void onSuccess(PlayersClient playersClient) {
                    Task<Player> task = playersClient.getCurrentPlayer();
                    // The caller's listener serves directly as the task failure listener, since
                    // HMSResultListener extends OnFailureListener.
                    task.addOnFailureListener(listener);
                    task.addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            verifyPlayerInfo(player, new Callback<PlayerInfoVerificationResult>() {
                                @Override
                                public void onResult(PlayerInfoVerificationResult result) {
                                    if(result.getReturnCode() == PlayerInfoVerificationResult.ReturnCode.SUCCESS) {
                                        HMSGameManager.this.player = player;
                                        listener.onSuccess(player);
                                    } else {
                                        listener.onFailure(new Exception("Player validation failed."));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Resolves the client and the player, then submits the event under a transaction id. For
     * example, resume sends GAMEBEGIN with a fresh UUID. If the answer's transactionId is T, pause
     * sends GAMEEND with T and then clears it, so the next GAMEBEGIN uses a new UUID. Lifecycle
     * calls and heartbeats all share this one id.
     */
    public void submitPlayerEvent(Activity act, PlayerEvent event, HMSResultListener<String> listener) {
        Log.i("MySDK_AA", "Submitting Player Event: " + event.toString());
        requestPlayersClient(act, new HMSResultListener<PlayersClient>() {
            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }

            @Override
            public void onSuccess(PlayersClient playersClient) {
                requestPlayerInfo(act, new HMSResultListener<Player>() {
                    @Override
                    public void onFailure(Exception e) {
                        listener.onFailure(e);
                    }

                    @Override
                    public void onSuccess(Player player) {
                        // GAMEEND closes the session under the id that its GAMEBEGIN answered with.
                        String transactionId = event == PlayerEvent.GAMEEND && lastTransactionId != null ? lastTransactionId : UUID.randomUUID().toString();
                        // The event type sent is the enum constant's name, GAMEBEGIN or GAMEEND.
                        Task<String> task = playersClient.submitPlayerEvent(player.getPlayerId(), transactionId, event.name());
                        task.addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String jsonRequest) {
                                if(event == PlayerEvent.GAMEBEGIN) {
                                    try {
                                        JSONObject data = new JSONObject(jsonRequest);
                                        // A response without a transactionId throws JSONException,
                                        // which is reported as a failure and leaves the earlier id
                                        // in place.
                                        HMSGameManager.this.lastTransactionId = data.getString("transactionId");
                                        listener.onSuccess(jsonRequest);
                                    } catch (JSONException e) {
                                        listener.onFailure(e);
                                    }
                                } else if (event == PlayerEvent.GAMEEND) {
                                    HMSGameManager.this.lastTransactionId = null;
                                    listener.onSuccess(jsonRequest);
                                } else {
                                    listener.onSuccess(jsonRequest);
                                }
                            }
                        });
                        task.addOnFailureListener(listener);
                    }
                });
            }
        });
    }

    /**
     * Returns the stored id, or sends GAMEBEGIN. submitPlayerEvent already stores the new id, so
     * here it is only parsed again from the same JSON to hand to the caller.
     */
    public void requestTransactionId(Activity act, HMSResultListener<String> listener) {
        if(lastTransactionId != null) {
            Log.i("MySDK_AA", "We have a transaction ID set: " + lastTransactionId);
            listener.onSuccess(lastTransactionId);
        } else {
            Log.i("MySDK_AA", "TransactionID not set, requesting new one");
            submitPlayerEvent(act, PlayerEvent.GAMEBEGIN, new HMSResultListener<String>() {
                @Override
                public void onFailure(Exception e) {
                    listener.onFailure(e);
                }

                @Override
                public void onSuccess(String jsonRequest) {
                    try {
                        JSONObject data = new JSONObject(jsonRequest);
                        String transactionId = data.getString("transactionId");
                        listener.onSuccess(transactionId);
                    } catch (JSONException e) {
                        listener.onFailure(e);
                    }
                }
            });
        }
    }

    /**
     * While a transaction id is set, queries at most once per 15 minutes and returns the cached
     * info in between. For example, with an id set and the last query 10 minutes ago, the cached
     * value comes back. At 16 minutes, or with no id, a new query runs, getting an id first
     * through requestTransactionId.
     */
    public void requestPlayerExtraInfo(Activity act, HMSResultListener<PlayerExtraInfo> listener) {
        if(lastTransactionId != null && !canQueryPlayerExtraInfo()) {
            Log.i("MySDK_AA", "Cannot do new PlayerExtraInfo request, returning last PlayerExtraInfo");
            listener.onSuccess(playerExtraInfo);
            return;
        }

        Log.i("MySDK_AA", "Requesting PlayerExtraInfo");
        requestPlayersClient(act, new HMSResultListener<PlayersClient>() {
            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }

            @Override
            public void onSuccess(PlayersClient playersClient) {
                requestTransactionId(act, new HMSResultListener<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        listener.onFailure(e);
                    }

                    @Override
                    public void onSuccess(String transactionId) {
                        Task<PlayerExtraInfo> task = playersClient.getPlayerExtraInfo(transactionId);
                        task.addOnFailureListener(listener);
                        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                            @Override
                            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                                // Caches the result and stamps the wall-clock time that
                                // canQueryPlayerExtraInfo measures from.
                                HMSGameManager.this.playerExtraInfo = playerExtraInfo;
                                HMSGameManager.this.lastPlayerExtraInfoCheckTimeStamp = System.currentTimeMillis();
                                listener.onSuccess(playerExtraInfo);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * True once more than 900,000 ms have passed since the stamp; a zero stamp makes it true at
     * once, and a clock set backwards gives a negative difference and false.
     */
    private boolean canQueryPlayerExtraInfo() {
        long current = System.currentTimeMillis();
        return (current - lastPlayerExtraInfoCheckTimeStamp) > (15 * 60 * 1000);
    }

    /**
     * Verifies the player info. Currently always reports success with the current time as timestamp
     * and no signature.
     * @param player
     * @param callback
     */
    private void verifyPlayerInfo(Player player, Callback<PlayerInfoVerificationResult> callback) {
        callback.onResult(new PlayerInfoVerificationResult(PlayerInfoVerificationResult.ReturnCode.SUCCESS, "" + System.currentTimeMillis(), null));
    }

    /**
     * Immutable result holder; requestPlayerInfo reads only its return code.
     */
    public static class PlayerInfoVerificationResult {
        public enum ReturnCode {
            SUCCESS(0),
            FAILURE(-1),
            INVALID(3001);

            private final int returnCode;
            ReturnCode(int returnCode) {
                this.returnCode = returnCode;
            }
        }

        private final ReturnCode returnCode;
        private final String timestamp;
        private final String signature;

        public PlayerInfoVerificationResult(ReturnCode returnCode, String timestamp, String signature) {
            this.returnCode = returnCode;
            this.timestamp = timestamp;
            this.signature = signature;
        }

        public ReturnCode getReturnCode() {
            return returnCode;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSignature() {
            return signature;
        }
    }

    /**
     * Listener that discards both outcomes, used for fire-and-forget lifecycle events.
     */
    private <T> HMSResultListener<T> getNopListener() {
        return new HMSResultListener<T>() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(T t) {

            }
        };
    }
}
