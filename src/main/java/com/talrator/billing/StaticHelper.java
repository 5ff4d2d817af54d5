/*
 * Shows a confirmation dialog for leaving the game, with its title, message and button labels
 * taken from the localised texts in Settings.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrator.common.Settings;

import java.util.Map;

public class StaticHelper {
    /**
     * Asks the player to confirm leaving the game; confirming calls the game's callback.
     */
    public static void showMySDKExitConfirmDialog(Activity activity, final TalraTorExitCallback callback) {
        // getLocalisedTexts returns an empty or partial map when mysdk_texts.json is absent or
        // unreadable, so a missing key yields a null text.
        Map<String, String> texts = Settings.Instance.getLocalisedTexts();
        new AlertDialog.Builder(activity)
                .setTitle(texts.get("exit_dialog_title"))
                .setMessage(texts.get("exit_dialog_text"))
                .setPositiveButton(texts.get("exit_dialog_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button calls onExit; the negative button has no
                        // listener and just closes the dialog.
                        callback.onExit();
                    }
                })
                .setNegativeButton(texts.get("exit_dialog_no"), null)
                .show();
    }
}
