/*
 * Stand-in for the services the app used, which are gone: the race feed, the Twitter API (app-only
 * auth, API 1.1 shapes) and the Parse server (installations and their push channels), plus the
 * images they name. One small HTTP server on 127.0.0.1:8765, its data in stubs/data.
 * Run alone: java -cp <test classpath> stubserver.StubServer [dataDir]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StubServer {

    public static final int PORT = 8765;
    private static final Pattern CHANNEL_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_-]*");

    private static StubServer running;

    private final Path dataDir;
    private final List<JsonObject> tweets = new ArrayList<JsonObject>();
    private final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, JsonObject> installations = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());

    private StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (JsonElement tweet : JsonParser.parseString(Files.readString(dataDir.resolve("tweets.json"))).getAsJsonArray()) {
            tweets.add(tweet.getAsJsonObject());
        }
        // Newest first, as the API answers: tweet ids grow with time.
        tweets.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
    }

    /** Starts the server once for this process, with the data of stubs/data. */
    public static synchronized void start() throws IOException {
        if (running == null) {
            running = new StubServer(Paths.get("stubs", "data"));
            running.listen();
        }
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/data")).listen();
        System.out.println("Stand-in services on http://127.0.0.1:" + PORT);
    }

    private void listen() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error(1, String.valueOf(e)));
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/race/feed")) {
            sendFile(exchange, dataDir.resolve("race.json"), "application/json");
        } else if (path.startsWith("/images/") && !path.contains("..")) {
            sendFile(exchange, dataDir.resolve("images").resolve(path.substring("/images/".length())), "image/png");
        } else if (path.equals("/twitter/oauth2/token") && method.equals("POST")) {
            issueToken(exchange);
        } else if (path.startsWith("/twitter/1.1/")) {
            twitter(exchange, path.substring("/twitter/1.1/".length()));
        } else if (path.startsWith("/parse/classes/_Installation")) {
            installation(exchange, path.substring("/parse/classes/_Installation".length()).replace("/", ""), method);
        } else {
            send(exchange, 404, error(404, "not found: " + method + " " + path));
        }
    }

    // ---- Twitter ----

    /** A token for well-formed client credentials: Basic "key:secret", grant_type=client_credentials. */
    private void issueToken(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String credentials = "";
        if (authorization != null && authorization.startsWith("Basic ")) {
            try {
                credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                credentials = "";
            }
        }
        int colon = credentials.indexOf(':');
        if (colon <= 0 || colon == credentials.length() - 1 || !body.trim().equals("grant_type=client_credentials")) {
            send(exchange, 403, twitterError(99, "Unable to verify your credentials"));
            return;
        }
        // Any key and secret pass here, and each request gets a fresh token, while Twitter checks
        // the app's credentials and keeps one bearer token per app until it is invalidated.
        String token = UUID.randomUUID().toString().replace("-", "");
        issuedTokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token_type", "bearer");
        answer.addProperty("access_token", token);
        send(exchange, 200, answer);
    }

    private void twitter(HttpExchange exchange, String endpoint) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !issuedTokens.contains(authorization.substring(7))) {
            send(exchange, 401, twitterError(89, "Invalid or expired token."));
            return;
        }
        // Only screen_name and q are read; count and the other parameters are ignored, so every
        // matching tweet comes back, while the real API pages its answer.
        Map<String, String> query = query(exchange);
        JsonArray found = new JsonArray();
        if (endpoint.equals("statuses/user_timeline.json")) {
            for (JsonObject tweet : tweets) {
                if (tweet.getAsJsonObject("user").get("screen_name").getAsString().equalsIgnoreCase(query.getOrDefault("screen_name", ""))) {
                    found.add(tweet);
                }
            }
            send(exchange, 200, found);
        } else if (endpoint.equals("search/tweets.json")) {
            List<String> terms = new ArrayList<String>();
            // Each OR-separated term is matched as a plain substring of the text, so words within
            // one term must appear together and in that order, while Twitter's search requires all
            // space-separated words in any order.
            for (String term : query.getOrDefault("q", "").split(" OR ")) {
                if (!term.trim().isEmpty()) {
                    terms.add(term.trim().toLowerCase(Locale.ROOT));
                }
            }
            for (JsonObject tweet : tweets) {
                String text = tweet.get("text").getAsString().toLowerCase(Locale.ROOT);
                if (terms.stream().anyMatch(text::contains)) {
                    found.add(tweet);
                }
            }
            // Twitter also sends search_metadata beside statuses; it is left out here.
            JsonObject answer = new JsonObject();
            answer.add("statuses", found);
            send(exchange, 200, answer);
        } else {
            send(exchange, 404, twitterError(34, "Sorry, that page does not exist."));
        }
    }

    private static JsonObject twitterError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return answer;
    }

    // ---- Parse ----

    private void installation(HttpExchange exchange, String objectId, String method) throws IOException {
        // No Parse application or key headers are checked here, unlike the Parse server, which
        // rejects requests without them.
        if (method.equals("GET") && installations.containsKey(objectId)) {
            send(exchange, 200, installations.get(objectId));
            return;
        }
        if (!method.equals("POST") && !method.equals("PUT")) {
            send(exchange, 404, error(101, "object not found"));
            return;
        }
        JsonObject changes = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (installations) {
            boolean create = objectId.isEmpty();
            if (!create && !installations.containsKey(objectId)) {
                send(exchange, 404, error(101, "object not found for update"));
                return;
            }
            JsonObject updated = create ? new JsonObject() : installations.get(objectId).deepCopy();
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                apply(updated, change.getKey(), change.getValue());
            }
            if (updated.has("channels")) {
                for (JsonElement channel : updated.getAsJsonArray("channels")) {
                    if (!CHANNEL_NAME.matcher(channel.getAsString()).matches()) {
                        send(exchange, 400, error(112, "Invalid channel name: " + channel.getAsString()
                                + ". Channel names must start with a letter and contain only letters, digits, '_' and '-'."));
                        return;
                    }
                }
            }
            String now = Instant.now().toString();
            JsonObject answer = new JsonObject();
            if (create) {
                // Ids here are the first ten characters of a UUID, a dash among them, while Parse
                // gives ten letters and digits.
                objectId = UUID.randomUUID().toString().substring(0, 10);
                updated.addProperty("objectId", objectId);
                updated.addProperty("createdAt", now);
                answer.addProperty("objectId", objectId);
                answer.addProperty("createdAt", now);
            }
            updated.addProperty("updatedAt", now);
            installations.put(objectId, updated);
            if (!create) {
                answer.addProperty("updatedAt", now);
            }
            send(exchange, create ? 201 : 200, answer);
        }
    }

    /** A field change as the SDK sends it: a plain value, or an operation (AddUnique, Add, Remove, Delete). */
    private static void apply(JsonObject object, String field, JsonElement change) {
        if (!change.isJsonObject() || !change.getAsJsonObject().has("__op")) {
            object.add(field, change);
            return;
        }
        JsonObject operation = change.getAsJsonObject();
        String op = operation.get("__op").getAsString();
        if (op.equals("Delete")) {
            object.remove(field);
            return;
        }
        // Operations other than Delete, Remove, Add and AddUnique, such as Increment, fall into
        // this array branch here and end in a 500 answer, where Parse would apply them.
        JsonArray values = object.has(field) ? object.getAsJsonArray(field) : new JsonArray();
        for (JsonElement value : operation.getAsJsonArray("objects")) {
            if (op.equals("Remove")) {
                while (values.remove(value)) {
                    // every copy goes
                }
            } else if (op.equals("Add") || !values.contains(value)) {
                values.add(value);
            }
        }
        object.add(field, values);
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error", message);
        return answer;
    }

    // ---- HTTP ----

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private static void sendFile(HttpExchange exchange, Path file, String contentType) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, error(404, "no such file: " + file.getFileName()));
            return;
        }
        sendBytes(exchange, 200, Files.readAllBytes(file), contentType);
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        sendBytes(exchange, status, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
