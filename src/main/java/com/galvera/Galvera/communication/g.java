/*
 * Gives SDK code an Android Context through Unity's current activity, so that activity must be set
 * before any SDK call reaches here.
 */
package com.galvera.Galvera.communication;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public final class g {
    /**
     * The application context, taken from the running Unity activity.
     */
    public static Context b() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }
}
