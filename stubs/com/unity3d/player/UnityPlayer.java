/*
 * Stand-in for Unity's player class, which Unity supplies to a game and no registry serves. It holds only
 * what the plug-in calls, and is left out of the plug-in's jar. UnitySendMessage prints each message that
 * the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    /** The game's activity, which the plug-in starts its player from. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " \"" + message + "\"");
    }
}
