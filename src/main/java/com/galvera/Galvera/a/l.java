/*
 * On login, calls c.a again with the saved service and connection listener. On error, passes the
 * exception to that listener. Both methods return true, so per n's contract this listener is
 * removed after whichever call comes first.
 */
package com.galvera.Galvera.a;

/**
 * Registered when connecting while logged out: once logged in, the connection carries on.
 */
final class l implements n {
    private final String service;
    private final p listener;

    l(String service, p listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final boolean onLogin(a account) {
        c.a(service, listener);
        return true;
    }

    @Override
    public final boolean onError(Exception error) {
        listener.onError(error);
        return true;
    }
}
