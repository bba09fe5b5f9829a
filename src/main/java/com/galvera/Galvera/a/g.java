/*
 * A successful response only triggers c.d(). An error is dropped, so nothing further happens on
 * failure.
 */
package com.galvera.Galvera.a;

import org.json.JSONObject;

/**
 * c.e()'s verification reset: the device's account is no longer verified, so it is logged out.
 */
final class g implements com.galvera.Galvera.communication.b.m {
    @Override
    public final void a(JSONObject json) {
        c.d();
    }

    @Override
    public final void a(Exception error) {
    }
}
