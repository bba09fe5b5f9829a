/*
 * Receives the outcome of connecting one service: its name or the error. Unlike n and o, its
 * methods return nothing.
 */
package com.galvera.Galvera.a;

/**
 * Connection listener.
 */
public interface p {
    void onConnection(String service);

    void onError(Exception error);
}
