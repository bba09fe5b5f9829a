/*
 * Turns a view's numeric result into a connection outcome for one service. Result 2 reports the
 * service to the listener, 0 becomes a "Connection canceled" error, and any other value, such as
 * 1, becomes "Connection failed". The intent and data are ignored.
 */
package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.bb;

/**
 * ADD_CONNECTION's result.
 */
final class e implements bb {
    private final p listener;
    private final String service;

    e(p listener, String service) {
        this.listener = listener;
        this.service = service;
    }

    @Override
    public final void a(int result, Intent intent, Bundle data) {
        if (result == 2) {
            listener.onConnection(service);
        } else {
            listener.onError(new Exception(result == 0 ? "Connection canceled" : "Connection failed"));
        }
    }
}
