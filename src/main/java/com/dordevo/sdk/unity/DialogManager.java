package com.dordevo.sdk.unity;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

public class DialogManager {

    /** Theme of the player's loading dialog and of the dialogs shown here. The game may set it. */
    public static int dialogTheme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;

    /**
     * メッセージとOKボタンのダイアログを表示する
     * Shown on the game's activity, since the player may finish right after calling this.
     */
    public static void ShowSubmitDialog(final String message) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity, dialogTheme)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
