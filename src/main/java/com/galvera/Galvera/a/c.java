/*
 * Keeps one logged-in account in the static field c and saves it as JSON under "data" in a private
 * preferences file: a() loads it, g() writes it back. Login either opens an auth screen (c(n)) or
 * checks an identifier with the server (a(boolean, n)). Either way, waiting listeners are
 * registered first and then called through b(Exception) once an account or an error arrives. A
 * listener is dropped when its callback returns true. d() clears the account, the saved data and
 * the cookies, then tells the logout listeners. Each network call passes a callback object that
 * handles the response.
 */
package com.galvera.Galvera.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    /**
     * Holds the current account, or null when logged out. onLogin receives this value.
     */
    static com.galvera.Galvera.a.a c;
    /**
     * Listeners waiting for a login result. Each one stays until its onLogin or onError returns
     * true, or until b(n) removes it.
     */
    private static ArrayList<n> loginListeners = new ArrayList<n>();
    private static ArrayList<o> logoutListeners = new ArrayList<o>();

    /**
     * Restores the saved account. A missing or empty string leaves c as it is. On success, the
     * waiting login listeners are told.
     */
    public static void a() {
        String jsonString = com.galvera.Galvera.communication.g.b().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE).getString("data", "");
        if (jsonString != null && jsonString.length() != 0) {
            try {
                JSONObject json = new JSONObject(jsonString);
                c = new com.galvera.Galvera.a.a(json);
                b((Exception)null);
            } catch (JSONException e) {
                // Unparseable JSON leaves no account, and no listener is called.
                c = null;
            }
        }
    }

    /**
     * Sets the new account, notifies the login listeners, then saves it through g().
     */
    public static void a(com.galvera.Galvera.a.a newAccount) {
        c = newAccount;
        b((Exception)null);
        g();
    }

    public static void a(n listener) {
        loginListeners.add(listener);
    }

    public static void a(o listener) {
        logoutListeners.add(listener);
    }

    static void notifyLoginError(Exception error) {
        b(error);
    }

    /**
     * Sends a GET to "/me" with the token as a query parameter. j handles the reply.
     */
    static void fetchAccount(String accessToken) {
        String params = com.galvera.Galvera.communication.b.a.a("/me", "access_token", accessToken);
        com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, params, (HttpEntity)null, new j(accessToken));
    }

    public static void a(String service, p listener) {
        // With no account, a login listener carrying the same service and listener is registered,
        // and the connections request is sent once it has logged in.
        if(!c()) {
            c(new l(service, listener));
        } else {
            // With an account, the request goes to "/me/connections", and m gets the service and
            // listener.
            com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, "/me/connections", (HttpEntity)null, new m(service, listener));
        }
    }

    /**
     * Builds a password-grant body from the credentials and the client id and secret. The reply
     * goes to d.
     */
    static void requestAccessToken(String username, String password) {
        JSONObject data = new JSONObject();
        try {
            data.put("grant_type", "password");
            data.put("username", username);
            data.put("password", password);
            data.put("client_id", com.galvera.Galvera.f.b.a);
            data.put("client_secret", com.galvera.Galvera.f.b.b);
        } catch (JSONException e) {
        }

        com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.POST, com.galvera.Galvera.f.a.a("kGalveraAccessTokenURLKey"), data, new d());
    }

    /**
     * Appends "verified" to the app API URL and adds the identifier as a query parameter. i
     * receives isSignup and the identifier.
     */
    private static void a(String identifier, boolean isSignup) {
        String url = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.f.a.a("kGalveraAppAPIURLKey"), "verified");
        String params = com.galvera.Galvera.communication.b.a.a(url, "identifier", identifier);
        com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, params, (HttpEntity)null, new i(isSignup, identifier));
    }

    /**
     * If an account exists, the listener gets it at once and is not registered, so its return
     * value is ignored. Otherwise it waits in the list while the identifier from d.d.a() is
     * checked.
     */
    public static void a(boolean signup, n listener) {
        if (c != null) {
            listener.onLogin(c);
        } else {
            a(listener);
            String identifier = com.galvera.Galvera.d.d.a();
            a(identifier, signup);
        }
    }

    public static com.galvera.Galvera.a.a b() {
        return c;
    }

    public static void b(n listener) {
        loginListeners.remove(listener);
    }

    public static void b(o listener) {
        logoutListeners.remove(listener);
    }

    /**
     * Uses the list iterator so listeners can be removed during the loop. A non-null error goes to
     * onError, otherwise onLogin gets the current account. If a callback returns true, that
     * listener is removed.
     */
    private static void b(Exception error) {
        synchronized(loginListeners) {
            ListIterator<n> iter = loginListeners.listIterator();

            while(iter.hasNext()) {
                n listener = iter.next();
                if (error != null) {
                    if (listener.onError(error)) {
                        iter.remove();
                    }
                } else if (listener.onLogin(c)) {
                    iter.remove();
                }
            }

        }
    }

    static void retrieveUser(String identifier) {
        a(identifier, false);
    }

    /**
     * Opens the add-connection screen with the service and a fixed redirect URI. e handles the
     * result.
     */
    static void openAddConnection(String service, final p listener) {
        Intent intent = com.galvera.Galvera.view.g.a(com.galvera.Galvera.view.j.ADD_CONNECTION);
        intent.putExtra("service", service);
        intent.putExtra("redirect_uri", "x-galvera://connection");
        com.galvera.Galvera.view.g.a(intent, new e(listener, service));
    }

    /**
     * Works like a(boolean, n), but opens the auth screen with the client id, secret and redirect
     * URI. k handles the result.
     */
    public static void c(n listener) {
        if(c != null) {
            listener.onLogin(c);
        } else {
            a(listener);
            Intent intent = com.galvera.Galvera.view.g.a(com.galvera.Galvera.view.j.AUTH);
            intent.putExtra("client_secret", com.galvera.Galvera.f.b.b);
            intent.putExtra("client_id", com.galvera.Galvera.f.b.a);
            intent.putExtra("redirect_uri", com.galvera.Galvera.f.b.c);
            com.galvera.Galvera.view.g.a(intent, new k());
        }
    }

    /**
     * POSTs the identifier to "/users". f receives it with the reply.
     */
    static void createUser(final String identifier) {
        JSONObject data = new JSONObject();
        try {
            data.put("identifier", identifier);
        } catch (JSONException e) {
        }

        com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.POST, "/users", data, new f(identifier));
    }

    public static boolean c() {
        return c != null;
    }

    public static void d() {
        // The old account is kept so logout listeners still get it after c is cleared. g() then
        // saves an empty string.
        com.galvera.Galvera.a.a oldAccount = c;
        c = null;
        g();
        CookieManager.getInstance().removeAllCookie();
        synchronized(logoutListeners) {
            ListIterator<o> iter = logoutListeners.listIterator();

            while(iter.hasNext()) {
                o listener = iter.next();
                if (listener.onLogout(oldAccount)) {
                    iter.remove();
                }
            }

        }
    }

    /**
     * Sends the current identifier to "connect/verify/reset". g handles the reply.
     */
    public static void e() {
        String identifier = com.galvera.Galvera.d.d.a();
        String url = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.f.a.a("kGalveraAppAPIURLKey"), "connect/verify/reset");
        String params = com.galvera.Galvera.communication.b.a.a(url, "identifier", identifier);
        com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, params, (HttpEntity)null, new g());
    }

    /**
     * Does the same "verified" check as a(String, boolean), but uses callback h and no signup
     * flag.
     */
    public static void f() {
        String identifier = com.galvera.Galvera.d.d.a();
        String url = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.f.a.a("kGalveraAppAPIURLKey"), "verified");
        String params = com.galvera.Galvera.communication.b.a.a(url, "identifier", identifier);
        com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, params, (HttpEntity)null, new h());
    }

    /**
     * Saves the account's a() JSON, or "" when logged out, which a() reads back as no account.
     * commit() writes before returning.
     */
    public static void g() {
        String data = "";
        if(c()) {
            data = c.a().toString();
        }

        SharedPreferences.Editor edit = com.galvera.Galvera.communication.g.b().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE).edit();
        edit.putString("data", data);
        edit.commit();
    }
}
