package com.galvera.Galvera.communication.b;

import org.json.JSONObject;

/**
 * Response handler, called on the main thread.
 */
public interface m {
    /** A successful response's parsed JSON. */
    void a(JSONObject json);

    /** An I/O error or an error status. */
    void a(Exception error);
}
