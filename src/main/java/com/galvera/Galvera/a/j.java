/*
 * Turns the user response into an account by adding the token this handler was built with, then
 * passes the new a to c.a. Errors go to c.notifyLoginError.
 */
package com.galvera.Galvera.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The /me response: the user together with the token it was read with becomes the account.
 */
final class j implements com.galvera.Galvera.communication.b.m {
    private final String accessToken;

    j(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public final void a(JSONObject json) {
        try {
            // Must run before new a(json), because that constructor reads "access_token" back and
            // throws when it is missing.
            json.put("access_token", accessToken);
            c.a(new a(json));
        } catch (JSONException e) {
            c.notifyLoginError(e);
        }
    }

    @Override
    public final void a(Exception error) {
        c.notifyLoginError(error);
    }
}
