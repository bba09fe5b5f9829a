/*
 * view.g clears the stored callback before calling it, so each registered callback runs at most
 * once.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

/**
 * A view's result: 0 cancelled, 1 failed, 2 done with the JSON string under "data".
 */
public interface bb {
    void a(int result, Intent intent, Bundle data);
}
