/*
 * Looks for the requested service in the response's "connections" array. A match tells the
 * listener at once. No match calls c.openAddConnection with the same service and listener. A
 * request error goes straight to the listener.
 */
package com.galvera.Galvera.a;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The /me/connections response: a service not among them is added through the ADD_CONNECTION
 * view.
 */
final class m implements com.galvera.Galvera.communication.b.m {
    private final String service;
    private final p listener;

    m(String service, p listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void a(JSONObject json) {
        JSONArray connections = json.optJSONArray("connections");
        // A missing or non-array "connections" value leaves connections null, which skips the loop
        // and takes the add path.
        for (int index = 0; connections != null && index < connections.length(); index++) {
            if (service.equals(connections.optString(index))) {
                listener.onConnection(service);
                // Returns so that an existing connection never opens the add view.
                return;
            }
        }
        c.openAddConnection(service, listener);
    }

    @Override
    public final void a(Exception error) {
        listener.onError(error);
    }
}
