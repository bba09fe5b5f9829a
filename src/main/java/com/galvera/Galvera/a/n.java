/*
 * Receives the outcome of a login attempt: the account on success, or the exception on failure.
 */
package com.galvera.Galvera.a;

/**
 * Login listener. Returning true means "done, remove me".
 */
public interface n {
    boolean onLogin(a account);

    boolean onError(Exception error);
}
