/*
 * Starts the SDK's view activity and holds one static pending callback. Opening a view replaces
 * any callback still waiting. The first result delivered clears the callback, so later results are
 * dropped.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.bb;

/**
 * Opens the SDK's views and hands their result to the callback of the one opened last.
 */
public final class g {
    private static bb callback;

    public static Intent a(j view) {
        Intent intent = new Intent(com.galvera.Galvera.communication.g.b(), ViewActivity.class);
        intent.putExtra("view", view.name());
        return intent;
    }

    public static void a(Intent intent, bb resultCallback) {
        callback = resultCallback;
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        com.galvera.Galvera.communication.g.b().startActivity(intent);
    }

    static void a(int result, Intent intent, Bundle data) {
        bb resultCallback = callback;
        callback = null;
        if (resultCallback != null) {
            resultCallback.a(result, intent, data);
        }
    }
}
