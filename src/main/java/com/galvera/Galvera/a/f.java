/*
 * Ignores the body of a successful response and passes the identifier it was built with to
 * c.retrieveUser. A failure goes to c.notifyLoginError.
 */
package com.galvera.Galvera.a;

import org.json.JSONObject;

/**
 * The POST /users response: the new user is looked up again.
 */
final class f implements com.galvera.Galvera.communication.b.m {
    private final String identifier;

    f(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public final void a(JSONObject json) {
        c.retrieveUser(identifier);
    }

    @Override
    public final void a(Exception error) {
        c.notifyLoginError(error);
    }
}
