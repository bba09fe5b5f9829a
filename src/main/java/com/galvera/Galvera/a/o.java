/*
 * Receives the account that a logout concerns.
 */
package com.galvera.Galvera.a;

/**
 * Logout listener. Returning true means "done, remove me".
 */
public interface o {
    boolean onLogout(a account);
}
