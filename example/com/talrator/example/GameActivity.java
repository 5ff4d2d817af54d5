/*
 * Builds its whole UI in code: one vertical layout of four buttons followed by a results text
 * view, with each button wired to one SDK call. onCreate sets up the billing points, the
 * interstitial and the rewarded video with their listeners before it adds the buttons. Every
 * listener and callback goes through report, which appends a line on the UI thread, because
 * results may arrive on a worker thread.
 */
package com.talrator.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.advertising.HuaweiInterstitial;
import com.talrator.advertising.HuaweiRewardedVideo;
import com.talrator.advertising.InterstitialAdListener;
import com.talrator.advertising.Reward;
import com.talrator.advertising.RewardedVideoAdListener;
import com.talrator.billing.AbstractBiller;
import com.talrator.billing.AbstractChinaBillingPayCallback;
import com.talrator.billing.BillingPoint;
import com.talrator.billing.BillingResult;
import com.talrator.billing.PayInfo;
import com.talrator.billing.TalraTorExitCallback;
import com.talrator.common.Settings;

import java.util.HashMap;

/**
 * The game's main activity (named by meta-data com_talrator_game_activity): a button for each
 * call a game makes of the SDK, and a text view for what comes back.
 */
public class GameActivity extends Activity {
    /**
     * Added to the layout last, after the buttons, so it is the fifth child.
     */
    private TextView results;
    /**
     * Kept as a field so that onResume can forward to it.
     */
    private HuaweiInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        results = new TextView(this);
        // Settings holds the biller given at application start, and that biller's wrapper is set
        // in its start. Both must have run before this activity is created.
        final AbstractBiller biller = Settings.Instance.getBiller();
        HashMap<String, BillingPoint> points = new HashMap<>();
        // The only billing point is keyed "coin1". The purchase button's PayInfo uses the same
        // key, so renaming one means renaming the other.
        points.put("coin1", new BillingPoint("60金币", "¥6"));
        biller.getBillingWrapper().setBillingPoints(points);

        interstitial = new HuaweiInterstitial(this, new String[]{"native_slot_1"}, true);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            public void onShown() { report("interstitial: shown"); }
            public void onPrepared() { report("interstitial: prepared"); }
            public void onError(String error, String description) { report("interstitial: error " + description); }
            public void onClicked() { report("interstitial: clicked"); }
            public void onClosed() { report("interstitial: closed"); }
        });
        // Final because the rewarded video button's anonymous listener captures it.
        final HuaweiRewardedVideo video = new HuaweiRewardedVideo(this, new String[]{"reward_slot_1"}, true);
        video.setRewards(new Reward[]{new Reward("金币", 100)});
        video.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onStarted() { report("rewarded video: started"); }
            // Reads only the first element of the rewards it receives.
            public void onComplete(Reward[] rewards) { report("rewarded video: rewarded " + rewards[0].getAmount() + " " + rewards[0].getName()); }
            public void onCancel() { report("rewarded video: cancelled"); }
            public void onError(int errorCode, String error) { report("rewarded video: error " + errorCode + " " + error); }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "购买 60金币", new View.OnClickListener() {
            public void onClick(View v) {
                // PayInfo takes its order ID from the biller's getOrderId. pay stores the order
                // before billing it, and the result reaches onBillingResult through this callback.
                biller.pay(new PayInfo(GameActivity.this, "coin1"), new AbstractChinaBillingPayCallback() {
                    @Override
                    public void onBillingResult(BillingResult result) {
                        report("purchase: result " + result.getResult() + " " + result.getMessage());
                    }
                });
            }
        });
        addButton(layout, "插屏广告", new View.OnClickListener() {
            public void onClick(View v) { interstitial.show(); }
        });
        addButton(layout, "激励视频", new View.OnClickListener() {
            public void onClick(View v) { video.show(); }
        });
        addButton(layout, "退出", new View.OnClickListener() {
            public void onClick(View v) {
                biller.getBillingWrapper().exit(GameActivity.this, new TalraTorExitCallback() {
                    @Override
                    public void onExit() {
                        // Reports first and then finishes the activity, so the line is appended
                        // before the activity goes.
                        report("exit: confirmed");
                        finish();
                    }
                });
            }
        });
        layout.addView(results);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The interstitial is told of each resume of this activity.
        interstitial.onResume();
    }

    /**
     * Appends in call order, so the order of the addButton calls fixes each button's index.
     */
    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * runOnUiThread runs the append at once on the UI thread and posts it from any other thread.
     * The trailing newline keeps one event per line.
     */
    private void report(final String line) {
        runOnUiThread(new Runnable() {
            public void run() {
                results.append(line + "\n");
            }
        });
    }
}
