/*
 * Builds the page URL from intent extras and the base URL, loads it in a WebView it creates, and
 * watches navigations. AUTH adds client_id and client_secret to the authorize path. ADD_CONNECTION
 * URI-encodes the service into the connect path and adds the current account's token. Both add
 * redirect_uri. A navigation that starts with the redirect URI ends the activity and reports
 * through view.g.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Shows a view's page from the web API and ends when the page navigates to the redirect URI:
 * 2 with the redirect's parameters as JSON under "data", 1 on an error, 0 on Back.
 */
public class ViewActivity extends Activity {
    private String redirectUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url;
        redirectUri = getIntent().getStringExtra("redirect_uri");
        // valueOf throws for a missing or unknown "view" extra, so the intent must come from
        // view.g.a(j).
        if (j.valueOf(getIntent().getStringExtra("view")) == j.AUTH) {
            url = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.f.a.a("kGalveraAPIURLKey"), "oauth/authorize");
            url = com.galvera.Galvera.communication.b.a.a(url, "client_id", getIntent().getStringExtra("client_id"));
            url = com.galvera.Galvera.communication.b.a.a(url, "client_secret", getIntent().getStringExtra("client_secret"));
        } else {
            url = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.f.a.a("kGalveraAPIURLKey"), "connect/" + Uri.encode(getIntent().getStringExtra("service")));
            // c.b() must return an account here, since its token is read directly with no null
            // check.
            url = com.galvera.Galvera.communication.b.a.a(url, "access_token", com.galvera.Galvera.a.c.b().b());
        }
        url = com.galvera.Galvera.communication.b.a.a(url, "redirect_uri", redirectUri);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix test, so the redirect URI with any added query or fragment
                // matches. Other URLs return false and load in the WebView as usual.
                if (!url.startsWith(redirectUri)) {
                    return false;
                }
                finishWithRedirect(Uri.parse(url));
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    /**
     * The redirect's result is in its fragment (a token) or its query.
     */
    private void finishWithRedirect(Uri redirect) {
        String fragment = redirect.getEncodedFragment();
        // The fragment is copied into the query slot so one loop reads both shapes. For example,
        // "...#access_token=t" gives {"access_token":"t"}. When both exist, only the fragment's
        // parameters are read.
        Uri params = fragment != null ? redirect.buildUpon().encodedQuery(fragment).build() : redirect;
        JSONObject result = new JSONObject();
        try {
            for (String name : params.getQueryParameterNames()) {
                result.put(name, params.getQueryParameter(name));
            }
        } catch (Exception e) {
            finishWith(1, null);
            return;
        }
        // An "error" parameter gives result 1, but the parsed parameters are still passed along as
        // data.
        finishWith(result.has("error") ? 1 : 2, result.toString());
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back handling and does not call super, so the view ends with result
        // 0 and null data.
        finishWith(0, null);
    }

    private void finishWith(int result, String data) {
        Bundle bundle = new Bundle();
        // data is null for result 0 and for a parameter-reading failure, so a callback must not
        // assume the string is set.
        bundle.putString("data", data);
        finish();
        g.a(result, getIntent(), bundle);
    }
}
