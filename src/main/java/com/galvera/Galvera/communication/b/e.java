/*
 * send passes name() to setRequestMethod, so each constant's name must be a valid HTTP method.
 */
package com.galvera.Galvera.communication.b;

/**
 * Request method.
 */
public enum e {
    GET,
    POST
}
