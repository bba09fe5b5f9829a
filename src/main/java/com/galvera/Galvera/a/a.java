/*
 * Wraps a user JSON object and caches its "access_token" string when built, so a JSON without that
 * key throws here. The object is kept as given, so later edits to it show through a() but not
 * through b().
 */
package com.galvera.Galvera.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account: the user JSON from /me together with the access token it was read with.
 */
public final class a {
    private final JSONObject json;
    private final String accessToken;

    public a(JSONObject json) throws JSONException {
        this.json = json;
        // Saved data without a token is malformed: the account could not make any request.
        this.accessToken = json.getString("access_token");
    }

    public JSONObject a() {
        return json;
    }

    public String b() {
        return accessToken;
    }
}
