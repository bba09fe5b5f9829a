/*
 * Serves an in-memory sign-in service on localhost. POST /users binds a new user with a generated
 * username and password to a device identifier. While that user is verified, /app/verified hands
 * out those credentials, and /oauth/token or the /oauth/authorize form trade them for a random
 * access token. The token-protected paths (/me, /me/connections and /connect/<service>) read the
 * token from an access_token query parameter or a Bearer header. Because handle is synchronized,
 * only one request at a time touches the shared maps.
 */
package com.galvera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account SDK's web API (the sign-in service), in memory on this machine: users
 * bound to device identifiers with generated credentials, the password grant and the authorize
 * page for one client, access tokens, the user's connections and the app API's verification.
 */
public class WebApi implements HttpHandler {
    private static class User {
        final String id = UUID.randomUUID().toString();
        final String username = "user-" + id.substring(0, 8);
        final String password = UUID.randomUUID().toString();
        final String identifier;
        /**
         * Users start out verified, so /app/verified returns their credentials as soon as they are
         * created. Only /app/connect/verify/reset clears this flag, and nothing here sets it back
         * to true.
         */
        boolean verified = true;
        final Set<String> connections = new LinkedHashSet<String>();

        User(String identifier) {
            this.identifier = identifier;
        }
    }

    private final String clientId;
    private final String clientSecret;
    private final HttpServer server;
    private final Map<String, User> usersByIdentifier = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();

    public WebApi(int port, String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String post = "POST".equals(exchange.getRequestMethod()) ? read(exchange.getRequestBody()) : null;
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if (path.equals("/oauth/token") && post != null) {
                JSONObject grant = new JSONObject(post);
                User user = findUser(grant.optString("username"), grant.optString("password"));
                if (!clientId.equals(grant.optString("client_id")) || !clientSecret.equals(grant.optString("client_secret"))) {
                    send(exchange, 401, new JSONObject().put("error", "invalid_client"));
                } else if (!"password".equals(grant.optString("grant_type")) || user == null) {
                    send(exchange, 400, new JSONObject().put("error", "invalid_grant"));
                } else {
                    send(exchange, 200, new JSONObject().put("access_token", newToken(user)).put("scope", "basic"));
                }
            } else if (path.equals("/oauth/authorize") && post == null) {
                String page = "<html><body><form method=\"post\" action=\"/oauth/authorize\">"
                        + hidden("client_id", query) + hidden("client_secret", query) + hidden("redirect_uri", query)
                        + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                        + "<button type=\"submit\">Log in</button></form></body></html>";
                respond(exchange, 200, "text/html", page);
            } else if (path.equals("/oauth/authorize")) {
                Map<String, String> form = parse(post);
                User user = findUser(form.get("username"), form.get("password"));
                boolean client = clientId.equals(form.get("client_id")) && clientSecret.equals(form.get("client_secret"));
                // Errors go back in the redirect's query string and a token goes in its fragment,
                // as in the OAuth implicit grant.
                String result = !client ? "?error=invalid_client" : user == null ? "?error=access_denied"
                        : "#access_token=" + newToken(user) + "&scope=basic";
                redirect(exchange, form.get("redirect_uri") + result);
            } else if (path.equals("/users") && post != null) {
                String identifier = new JSONObject(post).getString("identifier");
                if (usersByIdentifier.containsKey(identifier)) {
                    send(exchange, 409, new JSONObject().put("error", "identifier taken"));
                } else {
                    User user = new User(identifier);
                    usersByIdentifier.put(identifier, user);
                    send(exchange, 201, new JSONObject().put("id", user.id).put("username", user.username));
                }
            } else if (path.equals("/app/verified")) {
                User user = usersByIdentifier.get(query.get("identifier"));
                JSONObject answer = new JSONObject().put("verified", user != null && user.verified);
                if (user != null && user.verified) {
                    answer.put("username", user.username).put("password", user.password);
                }
                send(exchange, 200, answer);
            } else if (path.equals("/app/connect/verify/reset")) {
                User user = usersByIdentifier.get(query.get("identifier"));
                if (user == null) {
                    send(exchange, 404, new JSONObject().put("error", "unknown identifier"));
                } else {
                    user.verified = false;
                    send(exchange, 200, new JSONObject().put("verified", false));
                }
            } else {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                String token = query.containsKey("access_token") ? query.get("access_token")
                        : authorization != null ? authorization.replaceFirst("^Bearer ", "") : null;
                User user = token == null ? null : usersByToken.get(token);
                if (user == null) {
                    send(exchange, 401, new JSONObject().put("error", "invalid_token"));
                } else if (path.equals("/me")) {
                    send(exchange, 200, new JSONObject().put("id", user.id).put("username", user.username).put("identifier", user.identifier));
                } else if (path.equals("/me/connections")) {
                    send(exchange, 200, new JSONObject().put("connections", new JSONArray(user.connections)));
                } else if (path.startsWith("/connect/")) {
                    String service = path.substring("/connect/".length());
                    user.connections.add(service);
                    redirect(exchange, query.get("redirect_uri") + "?service=" + URLEncoder.encode(service, "UTF-8"));
                } else {
                    send(exchange, 404, new JSONObject().put("error", "not found"));
                }
            }
        } catch (JSONException e) {
            respond(exchange, 400, "application/json", "{\"error\":\"bad request\"}");
        }
    }

    private User findUser(String username, String password) {
        for (User user : usersByIdentifier.values()) {
            if (user.username.equals(username) && user.password.equals(password)) {
                return user;
            }
        }
        return null;
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        return token;
    }

    private static String hidden(String name, Map<String, String> query) {
        String value = query.get(name) == null ? "" : query.get(name).replace("&", "&amp;").replace("\"", "&quot;");
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
    }

    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null && encoded.length() > 0) {
            for (String pair : encoded.split("&")) {
                int separator = pair.indexOf('=');
                String name = separator < 0 ? pair : pair.substring(0, separator);
                String value = separator < 0 ? "" : pair.substring(separator + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        respond(exchange, 302, "text/plain", "");
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        respond(exchange, status, "application/json", json.toString());
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
