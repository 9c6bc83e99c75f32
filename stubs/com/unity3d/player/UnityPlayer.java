/*
 * Stand-in for the Unity engine's player, which is not served and is not rebuilt here. It is a
 * plain view the activity can show; UnitySendMessage only logs what it would deliver to the game.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
    }
}
