/*
 * Handles the result of the auth screen opened by c.c(n). Codes 0 and 1 become login errors for
 * the listeners. Code 2 carries a JSON string under "data", whose access_token starts the account
 * fetch. Any other code does nothing.
 */
package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.bb;

import java.util.ArrayList;

import org.json.JSONObject;

final class k implements bb {
    @Override
    public final void a(int result, Intent intent, Bundle data) {
        switch(result) {
            case 0:
                c.notifyLoginError(new Exception("Auth canceled"));
                break;
            case 1:
                c.notifyLoginError(new Exception("Auth failed, invalid clientId/secret/redirectUri?"));
                break;
            case 2:
                String jsonData = data.getString("data");

                // Any failure here becomes a login error: missing data, bad JSON, or a missing
                // access_token or scope.
                try {
                    JSONObject json = new JSONObject(jsonData);
                    String accessToken = json.getString("access_token");
                    String scopes = json.getString("scope");
                    String[] scopeArray = scopes.split(",");
                    ArrayList scopeList = new ArrayList();

                    for(String scope : scopeArray) {
                        scopeList.add(scope);
                    }

                    c.fetchAccount(accessToken);
                } catch (Exception e) {
                    e.printStackTrace();
                    c.notifyLoginError(e);
                }
                break;
            default:
                break;
        }

    }
}
