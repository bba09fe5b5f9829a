/*
 * Chooses the step after a lookup of one identifier, using the isSignup flag and the identifier
 * the handler was built with.
 */
package com.galvera.Galvera.a;

import org.json.JSONObject;

/**
 * The verified lookup of c.a(boolean, n): a verified identifier logs in with the credentials the
 * response carries; an unknown one signs up when asked to.
 */
final class i implements com.galvera.Galvera.communication.b.m {
    private final boolean isSignup;
    private final String identifier;

    i(boolean isSignup, String identifier) {
        this.isSignup = isSignup;
        this.identifier = identifier;
    }

    @Override
    public final void a(JSONObject json) {
        // optBoolean treats a missing key as false, so a response without "verified" goes on to
        // signup or to the error.
        if (json.optBoolean("verified")) {
            c.requestAccessToken(json.optString("username"), json.optString("password"));
        } else if (isSignup) {
            c.createUser(identifier);
        } else {
            // Reached only when the user is unverified and isSignup is false. AccountJobsTest
            // matches the "No verified user" prefix of this message.
            c.notifyLoginError(new Exception("No verified user for identifier " + identifier));
        }
    }

    @Override
    public final void a(Exception error) {
        c.notifyLoginError(error);
    }
}
