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
            c.access$3400(json.getString("access_token"));
        } catch (JSONException e) {
            c.access$3200(e);
        }
    }

    @Override
    public final void a(Exception error) {
        c.access$3200(error);
    }
}
