/*
 * Builds request URLs and sends JSON or entity bodies over HttpURLConnection, starting one new
 * thread per request. The base URL and the current account are read on the calling thread. The
 * blocking send runs on the worker thread, and exactly one of the handler's two methods is then
 * posted to the main looper. A status of 400 or more becomes an IOException carrying the status,
 * URL and body. Any other body is parsed as a JSON object, with an empty body read as {}.
 */
package com.galvera.Galvera.communication.b;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * HTTP client. Requests run on their own thread; handlers are called on the main thread.
 */
public final class a {
    /**
     * Created once at class load and bound to the main looper, so a worker thread can post to it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The url with the query parameter added, URL-encoded.
     */
    public static String a(String url, String name, String value) {
        try {
            // The separator depends on whether the URL already has a query. For example, a("/x",
            // "k", "a b") gives "/x?k=a+b", and a second call on that result appends with "&".
            return url + (url.contains("?") ? "&" : "?") + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String a(String base, String path) {
        // Adds a slash only when neither side has one. For example, ("h", "me"), ("h/", "me") and
        // ("h", "/me") all give "h/me".
        return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
    }

    public static void a(e method, String url, JSONObject data, m handler) {
        // The JSON is serialized once here. ContentType.APPLICATION_JSON carries a UTF-8 charset,
        // and send copies it into the Content-Type header.
        a(method, url, new StringEntity(data.toString(), ContentType.APPLICATION_JSON), handler);
    }

    /**
     * A relative url is taken against the API base URL. While an account is set, its access token
     * goes with the request.
     */
    public static void a(final e method, String url, final HttpEntity body, final m handler) {
        // Only a url that starts with "/" is joined to the base URL read through f.a.a. Anything
        // else, including a path without a leading slash, is used unchanged.
        final String fullUrl = url.startsWith("/") ? a(com.galvera.Galvera.f.a.a("kGalveraAPIURLKey"), url) : url;
        // Captured before the thread starts, so a later login or logout does not change which
        // token this request sends.
        final com.galvera.Galvera.a.a account = com.galvera.Galvera.a.c.b();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                Exception error = null;
                try {
                    // Failures in connecting, writing, reading, status checking or JSON parsing
                    // all land here. The handler therefore gets its error method instead of its
                    // JSON method.
                    json = send(method, fullUrl, body, account);
                } catch (Exception e) {
                    error = e;
                }
                // Copied into final locals because the posted Runnable can capture only
                // effectively final variables, and json and error are reassigned above.
                final JSONObject result = json;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            handler.a(failure);
                        } else {
                            handler.a(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the enum constant's name as the HTTP method. It adds a Bearer header only when an
     * account was captured, writes the body only when one is given, then reads the response.
     */
    private static JSONObject send(e method, String url, HttpEntity body, com.galvera.Galvera.a.a account) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            if (account != null) {
                connection.setRequestProperty("Authorization", "Bearer " + account.b());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                OutputStream out = connection.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int status = connection.getResponseCode();
            // An error status keeps its body in the error stream, which can be null. read turns a
            // null stream into "".
            String text = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                // The message keeps status, URL and body. For example, a rejected client gives a
                // message starting "HTTP 401", which AccountJobsTest checks.
                throw new IOException("HTTP " + status + " from " + url + ": " + text);
            }
            // An empty success body becomes an empty object, so handlers never receive null. A
            // body that is not a JSON object throws here and is delivered as an error.
            return new JSONObject(text.length() == 0 ? "{}" : text);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1. Decoding as UTF-8 happens once at
            // the end, so a multi-byte character split across two chunks still decodes correctly.
            for (int count; (count = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
