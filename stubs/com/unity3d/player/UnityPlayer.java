package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view. It draws nothing; it keeps the activity it was
 * made with as currentActivity, and prints and keeps each message the Android side sends to the
 * game.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** The messages sent to the game, in order, as "gameObject method message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        System.out.println("[unity] " + line);
        messages.add(line);
    }
}
