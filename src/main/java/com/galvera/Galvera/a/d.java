/*
 * Handles the token request's response by passing its "access_token" string to c.fetchAccount. A
 * response without that key goes to c.notifyLoginError, the same as a failed request.
 */
package com.galvera.Galvera.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The password grant's token response: the token is used to read the user from /me.
 */
final class d implements com.galvera.Galvera.communication.b.m {
    @Override
    public final void a(JSONObject json) {
        try {
            c.fetchAccount(json.getString("access_token"));
        } catch (JSONException e) {
            c.notifyLoginError(e);
        }
    }

    @Override
    public final void a(Exception error) {
        c.notifyLoginError(error);
    }
}
