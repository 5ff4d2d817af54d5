/*
 * Runs the app under Robolectric from its launcher activity to the game activity, then taps the
 * game's buttons in a fixed order and prints the visible texts of each screen and dialog, ending
 * with the results text. Every step depends on the view order GameActivity builds and on the
 * inherited idleFor and next helpers between screens.
 */
package com.talrator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrator.AppTest;
import com.talrator.advertising.R;
import com.talrator.advertising.SplashAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does (SplashAdActivity), answers the Huawei sign-in screen, reaches the
 * game activity, taps each of its buttons and prints each screen's texts and each result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher extends AppTest {

    @Test
    public void run() throws Exception {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        print("Splash screen", splash.getWindow().getDecorView());
        idleFor(2000);
        Activity login = next(splash);
        print("Login screen", login.getWindow().getDecorView());
        answerScreen(next(login));
        print("Login screen after sign-in", login.getWindow().getDecorView());
        idleFor(2000);
        GameActivity game = next(login);
        print("Game screen", game.getWindow().getDecorView());

        // The content view's first child is the LinearLayout GameActivity sets, with children in
        // the order added: purchase (0), interstitial (1), rewarded video (2), exit (3), then the
        // results text view (4). Reordering the buttons there breaks these indexes.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        idleFor(100);
        // The test expects the interstitial to appear as the latest dialog, with a close_layout
        // view whose click dismisses it before the next buttons are tapped.
        print("Interstitial", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().findViewById(R.id.close_layout).performClick();
        buttons.getChildAt(2).performClick();
        buttons.getChildAt(3).performClick();
        idleFor(100);
        // The cast holds only if the exit button leads to an AlertDialog. Its positive button
        // confirms leaving, and GameActivity's exit callback then reports and finishes.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        print("Exit dialog", exit.getWindow().getDecorView());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // Child 4 is the results view, where every report line was appended.
        System.out.println("== Results\n" + ((TextView) buttons.getChildAt(4)).getText());
    }

    private static void print(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + screen + ":" + texts);
    }

    /**
     * Walks the tree depth-first. An invisible or gone view is skipped together with its whole
     * subtree, and empty texts are skipped. Buttons are bracketed and other text views quoted, so
     * a TextView "Hi" followed by a Button "OK" gives ` "Hi" [OK]`.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(view instanceof Button ? " [" : " \"").append(((TextView) view).getText()).append(view instanceof Button ? "]" : "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
