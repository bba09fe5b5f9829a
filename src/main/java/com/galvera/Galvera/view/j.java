/*
 * Sent as name() in the "view" extra and read back with valueOf.
 */
package com.galvera.Galvera.view;

public enum j {
    AUTH,
    ADD_CONNECTION
}
