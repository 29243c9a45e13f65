package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view. It renders nothing; UnitySendMessage, the call that
 * reaches the game's scripts, logs each message and keeps it in sentMessages for the host to read.
 */
public class UnityPlayer extends FrameLayout {

    /** Each message as {gameObject, method, args}, in the order sent. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String args) {
        Log.i("Unity", gameObject + "." + method + "(" + args + ")");
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, args});
        }
    }
}
