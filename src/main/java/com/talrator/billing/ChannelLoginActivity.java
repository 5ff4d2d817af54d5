/*
 * Login screen that fetches the player's real-name and adult status from Huawei game services and
 * passes it to the anti-addiction manager before starting the game activity. onCreate wires the
 * guest and retry buttons, hides the failure controls and calls doAuthentication(). That method
 * either shows a no-network dialog, or starts a pulsing loading text and requests player extra
 * info. Each result then either sets user data and continues after 2 seconds, or shows the failure
 * view with its retry and guest options. Guest mode is set from the guest button, or when the
 * account lacks real-name status.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;

public class ChannelLoginActivity extends Activity {

    public static final int HUAWEI_SIGNIN_REQUEST_CODE = 3000;
    Button btnRetry;
    Button btnGuest;
    TextView status, txtGuestExplanation;
    Animation anim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_login_activity);
        status = findViewById(R.id.txtRNAStatus);
        txtGuestExplanation = findViewById(R.id.txtGuestExplanation);
        txtGuestExplanation.setVisibility(View.GONE);
        btnGuest = findViewById(R.id.btnGuest);
        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing guest skips authentication: guest mode is set and the game starts.
                AntiAddictionManager.INSTANCE.get().setGuestMode(true);
                continueToGameActivity();
            }
        });
        btnRetry = findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure controls are hidden before retrying so only the loading text shows.
                setFailureView(View.GONE);
                Log.i("MySDK_AA", "Calling doAuthentication from onCreate onClick");
                doAuthentication();
            }
        });
        // Opacity pulses between 70% and full every 500 ms and reverses forever until
        // setFailureView cancels it.
        anim = new AlphaAnimation(0.7f,1);
        anim.setDuration(500);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        setFailureView(View.GONE);
        Log.i("MySDK_AA", "Calling doAuthentication from onCreate");
        doAuthentication();
    }

    /**
     * Starts the game activity named in Settings and finishes this one with no transition. A
     * missing class or activity only prints the stack trace, and this screen stays up.
     */
    protected void continueToGameActivity() {
        try {
            Intent i = new Intent();
            i.setClass(this, Class.forName(Settings.Instance.getGameActivityName()));
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void setStatusText(String text){
        status.setText(text);
    }

    protected void setFailureView(){
        setFailureView(View.VISIBLE);
    }

    /**
     * Sets the whole failure state at once: it stops the loading pulse and shows or hides the
     * message, both buttons and the guest explanation together. GONE blanks the status text, and
     * any other value puts up the failure message.
     */
    protected void setFailureView(int visibility){
        anim.cancel();
        String text = visibility == View.GONE ? "" : "实名认证失败。 请确认您所登录的账号已完成实名认证。 " +
                "请确认您已连接网络";
        status.setText(text);
        btnGuest.setVisibility(visibility);
        btnRetry.setVisibility(visibility);
        txtGuestExplanation.setVisibility(visibility);
    }

    private void doAuthentication() {
        // With no connection, no request is sent. The failure view shows under a non-cancellable
        // dialog whose button only closes it, which leaves retry or guest as the way on.
        if(!MyPhoneInfo.hasInternetConnection(this)){
            Log.i("MySDK_AA", "Huawei doAuthentication: No internet");
            setFailureView(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("实名认证需要网络, 请确认您连到网络, 再进行实名认证")
                    .setTitle("网络错误")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            startLoadingAnimation();
            Log.i("MySDK_AA", "Starting login process");
            HMSGameManager.INSTANCE.requestPlayerExtraInfo(this, new HMSResultListener<PlayerExtraInfo>() {
                @Override
                public void onFailure(Exception e) {
                    // Only an ApiException carries a status code; any other error goes straight to
                    // the failure view.
                    if (e instanceof ApiException) {
                        int rtnCode = ((ApiException) e).getStatusCode();
                        Log.e("MySDK_AA", "getPlayerExtraInfo failed: rtnCode:" + rtnCode);
                        // Status 7022 is treated as a pass: the user gets data with age 19 and the
                        // game starts after 2 seconds.
                        if (rtnCode == 7022) {
                            Log.i("MySDK_AA", "Error code is 7022 so will continue regardless");
                            AntiAddictionManager.INSTANCE.get().setUserData(new AntiAddictionManager.
                                    AntiAddictionManagerInstance.UserData.Builder("huawei", 19).build());
                            // Posting to the main looper with a 2000 ms delay keeps the activity
                            // start on the UI thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    continueToGameActivity();
                                }
                            }, 2000);
                        } else if (rtnCode == 7013) {
                            // For status 7013 the game manager's login is reset before the failure
                            // view is shown.
                            HMSGameManager.INSTANCE.resetLogin();
                            setFailureView();
                        } else {
                            setFailureView();
                        }
                    } else {
                        e.printStackTrace();
                        setFailureView();
                    }
                }

                @Override
                public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                    if (playerExtraInfo != null) {
                        Log.i("MySDK_AA", "IsRealName: " + playerExtraInfo.getIsRealName() + ", IsAdult: " + playerExtraInfo.getIsAdult()
                                + ", PlayerId: " + playerExtraInfo.getPlayerId() + ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
                        // Mapping: no real-name status sets guest mode, a real-name minor gets age
                        // 17 and a real-name adult gets age 19. These ages are fixed values, not
                        // the player's own.
                        if (!playerExtraInfo.getIsRealName()) {
                            AntiAddictionManager.INSTANCE.get().setGuestMode(true);
                        } else {
                            if (!playerExtraInfo.getIsAdult()) {
                                AntiAddictionManager.INSTANCE.get().setUserData(new AntiAddictionManager.AntiAddictionManagerInstance.UserData.Builder("huawei", 17).build());
                            } else {
                                AntiAddictionManager.INSTANCE.get().setUserData(new AntiAddictionManager.AntiAddictionManagerInstance.UserData.Builder("huawei", 19).build());
                            }
                        }
                        // The 2-second pause applies to every non-null result, the guest case
                        // included.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                continueToGameActivity();
                            }
                        }, 2000);
                    } else {
                        // A null result counts as a failure.
                        Log.e("MySDK_AA", "Player extra info is empty.");
                        setFailureView();
                    }
                }
            });
        }
    }

    /**
     * Shows the loading text and starts the endless pulse, which only setFailureView cancels.
     */
    private void startLoadingAnimation(){
        status.setText("加载中");
        status.startAnimation(anim);
    }
}
