/*
 * A missing "verified" key counts as false and leads to no call. Otherwise "username" and
 * "password" are passed to c.requestAccessToken, as empty strings when absent. Errors are dropped.
 */
package com.galvera.Galvera.a;

import org.json.JSONObject;

/**
 * c.f()'s verified check: a verified identifier logs in; otherwise nothing changes.
 */
final class h implements com.galvera.Galvera.communication.b.m {
    @Override
    public final void a(JSONObject json) {
        if (json.optBoolean("verified")) {
            c.requestAccessToken(json.optString("username"), json.optString("password"));
        }
    }

    @Override
    public final void a(Exception error) {
    }
}
