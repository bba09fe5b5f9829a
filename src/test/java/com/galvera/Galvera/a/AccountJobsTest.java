/*
 * Runs the account SDK under Robolectric, calling c the way the game does and recording every
 * listener call as a string in events. Each test starts a WebApi server on the port of the
 * configured API URL. await pumps the main looper so handlers posted by request threads can run.
 * start, await, browse and credentials are static so AccountExample can reuse them.
 */
package com.galvera.Galvera.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.galvera.Galvera.view.ViewActivity;
import com.galvera.stub.WebApi;
import com.pelberex.flirtcity.PlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account SDK's jobs, called as the game calls c, against the stand-in web API.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private WebApi api;
    /**
     * Each listener call appends one string. next reads them in order, using seen as a cursor.
     */
    private final List<String> events = new ArrayList<String>();
    private final n login = new n() {
        public boolean onLogin(a account) {
            // ArrayList.add always returns true, so every listener here asks to be removed after
            // one call.
            return events.add("login " + account.a().optString("username"));
        }

        public boolean onError(Exception error) {
            return events.add("error " + error.getMessage());
        }
    };
    private final o logout = new o() {
        public boolean onLogout(a account) {
            return events.add("logout " + account.a().optString("username"));
        }
    };
    private final p connection = new p() {
        public void onConnection(String service) {
            events.add("connected " + service);
        }

        public void onError(Exception error) {
            events.add("error " + error.getMessage());
        }
    };

    /** A new device running the game; the SDK's caller sets the client; the web API is up. */
    static WebApi start() throws IOException {
        // A fresh random ANDROID_ID makes each run look like a new device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // Must run before any SDK call, since SDK code gets its Context through
        // UnityPlayer.currentActivity.
        Robolectric.buildActivity(PlayerNativeActivity.class).setup();
        com.galvera.Galvera.f.b.a = "game";
        com.galvera.Galvera.f.b.b = "client-secret";
        com.galvera.Galvera.f.b.c = "x-galvera://auth";
        // The server takes the port from the configured API URL and the client id and secret set
        // just above. failedRequestReachesOnError changes the secret to get a 401.
        return new WebApi(Uri.parse(com.galvera.Galvera.f.a.a("kGalveraAPIURLKey")).getPort(), "game", "client-secret");
    }

    @Before
    public void setUp() throws IOException {
        api = start();
        c.c = null;
    }

    @After
    public void tearDown() {
        api.stop();
        // Cleared after every test so no activity outlives it.
        UnityPlayer.currentActivity = null;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds: sleeps 10 ms, then runs queued main-looper tasks, where
        // request handlers are posted. The final assert fails the test on timeout.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int seen;

    /** The next listener call, once it has come. */
    private String next() throws InterruptedException {
        await(() -> events.size() > seen);
        // Each event is consumed once, so a test's next() calls must follow the listener calls in
        // order.
        return events.get(seen++);
    }

    /** A request as a person's browser sends it, redirects not followed: the redirect, or the body. */
    static String http(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location value itself is returned, as the WebView
        // would see it before navigating.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        // The \A delimiter makes Scanner return the whole stream as one token.
        return location != null ? location : new Scanner(status >= 400 ? connection.getErrorStream() : connection.getInputStream()).useDelimiter("\\A").next();
    }

    /**
     * The browser's part for the view the SDK opened last: loads its page, or posts its login form
     * when one is given, and hands a redirect to the view's WebViewClient.
     */
    static ViewActivity browse(String form) throws Exception {
        // Waits because the SDK can start the view later, from a main-thread response handler,
        // rather than during the call.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        WebView webView = (WebView) shadowOf(view).getContentView();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // With a form, the page URL's query parameters and the form fields are posted together to
        // the page path, for example "...&username=u&password=p". Without one, the page is fetched
        // with GET.
        String answer = form == null ? http("GET", loaded, null) : http("POST", loaded.split("\\?")[0], Uri.parse(loaded).getEncodedQuery() + "&" + form);
        // An answer starting with "<" is an HTML page, not a redirect, so nothing is handed on and
        // the view gets no result.
        if (!answer.startsWith("<")) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, answer);
        }
        return view;
    }

    /** The login form answered with the credentials of the identifier's user. */
    static String credentials(String identifier) throws Exception {
        // Reads from a second meta-data URL, not the API base URL. The response must hold the
        // username and password that the login form needs.
        JSONObject user = new JSONObject(http("GET", com.galvera.Galvera.f.a.a("kGalveraAppAPIURLKey") + "/verified?identifier=" + identifier, null));
        return "username=" + user.getString("username") + "&password=" + user.getString("password");
    }

    private String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE).getString("data", null);
    }

    @Test
    public void newDeviceSignsUpLogsInAndIsSaved() throws Exception {
        c.a(true, login);
        // A signed-up user's name is expected to start with "user-", and its identifier must equal
        // this device's ANDROID_ID.
        assertTrue(next().startsWith("login user-"));
        assertEquals(com.galvera.Galvera.d.d.a(), c.b().a().getString("identifier"));
        // The saved preference JSON must carry the same token as the current account.
        assertEquals(c.b().b(), new JSONObject(saved()).getString("access_token"));

        c.a(true, login);
        // A second call while logged in must report login synchronously: there is no await, yet
        // events already holds two entries.
        assertEquals(2, events.size());
    }

    @Test
    public void unknownDeviceWithoutSignupIsAnError() throws Exception {
        c.a(false, login);
        assertTrue(next().startsWith("error No verified user"));
        assertNull(c.b());
    }

    @Test
    public void failedRequestReachesOnError() throws Exception {
        // A wrong client secret must make the flow fail with status 401, reaching onError as the
        // "HTTP 401 ..." message built by communication.b.a.
        com.galvera.Galvera.f.b.b = "wrong";
        c.a(true, login);
        assertTrue(next().startsWith("error HTTP 401"));
    }

    @Test
    public void savedAccountIsRestoredAndMalformedDataCleared() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
        prefs.edit().putString("data", "{\"username\":\"saved\",\"access_token\":\"t\"}").commit();
        // With valid saved JSON, c.a() must report one login and make the saved token current.
        // With truncated JSON, it must leave no account.
        c.a(login);
        c.a();
        assertEquals("[login saved]", events.toString());
        assertEquals("t", c.b().b());

        // This text cannot be parsed as JSON.
        prefs.edit().putString("data", "{\"username\":").commit();
        c.a();
        assertNull(c.b());
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        c.a(true, login);
        // The generated username is taken from the login event so the logout event can be matched
        // exactly.
        String name = next().substring("login ".length());
        c.a(logout);
        c.d();
        assertEquals("logout " + name, next());
        assertNull(c.b());
        // Logout must leave the saved data as an empty string, not remove the key.
        assertEquals("", saved());
    }

    @Test
    public void verifiedDeviceLogsInAndResetLogsOut() throws Exception {
        c.a(true, login);
        next();
        // After c.d(), c.f() must log this device in again without any listener. The test
        // therefore waits on c.b() rather than on an event.
        c.d();
        c.f();
        await(() -> c.b() != null);

        c.a(logout);
        // c.e() must produce a logout event for the generated user and leave no account.
        c.e();
        assertTrue(next().startsWith("logout user-"));
        assertNull(c.b());
    }

    @Test
    public void loginThroughTheAuthView() throws Exception {
        // Creates a user with identifier "web" directly on the server, so this login goes through
        // the auth view and not through signup.
        http("POST", com.galvera.Galvera.f.a.a("kGalveraAPIURLKey") + "/users", "{\"identifier\":\"web\"}");
        c.c(login);
        browse(credentials("web"));
        assertTrue(next().startsWith("login user-"));
        assertEquals("web", c.b().a().getString("identifier"));

        c.d();
        c.c(login);
        // Each c.c(login) registers the listener again, because it removes itself after each call.
        // Back must give "Auth canceled", and wrong credentials must give an error starting "Auth
        // failed".
        browse(null).onBackPressed();
        assertEquals("error Auth canceled", next());
        c.c(login);
        browse("username=nobody&password=wrong");
        assertTrue(next().startsWith("error Auth failed"));
    }

    @Test
    public void serviceIsConnectedThroughTheViewOnceLoggedIn() throws Exception {
        c.a(true, login);
        next();
        // The first connect must open the add view, and its redirect completes the connection.
        c.a("vk", connection);
        browse(null);
        assertEquals("connected vk", next());
        // A second connect must find the service already connected and report it without starting
        // any activity.
        c.a("vk", connection);
        assertEquals("connected vk", next());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        c.d();
        // While logged out, connect must first open the auth view. After posting the device user's
        // credentials, the connection completes with no second browse, because the service was
        // connected earlier for the same user.
        c.a("vk", connection);
        browse(credentials(com.galvera.Galvera.d.d.a()));
        assertEquals("connected vk", next());
    }
}
