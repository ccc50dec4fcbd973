// Stands in for the hosts on the far side (stub only), on 127.0.0.1 at a free port: the Firebase Storage
// download server (GET o/{path}) and the app's notifyGroup function (POST notifyGroup), which relays
// each child's data, as FCM does, to the install whose token it names.
package com.google.firebase.local;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LocalServer {

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static String baseUrl;

    /** Starts the server once (daemon threads only) and returns its base URL, "http://127.0.0.1:PORT/". */
    public static synchronized String start() {
        if (baseUrl == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/o/", LocalServer::download);
                server.createContext("/notifyGroup", LocalServer::notifyGroup);
                server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    return thread;
                }));
                // The dispatcher thread takes its daemon flag from the thread that starts the server.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return baseUrl;
    }

    /** Keeps a stored file's bytes and returns its download URL. */
    public static String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        try {
            return start() + "o/" + URLEncoder.encode(path, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void download(HttpExchange exchange) throws IOException {
        byte[] bytes = files.get(URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(3), "UTF-8"));
        respond(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
    }

    /** Takes {"children":[{"to":token,"data":{...}}]}; each data member becomes a message data entry. */
    private static void notifyGroup(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), "UTF-8"))
                .getAsJsonObject();
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String installToken = FirebaseInstanceId.getInstance().getToken();
        int success = 0;
        int failure = 0;
        for (JsonElement child : body.getAsJsonArray("children")) {
            if (!installToken.equals(child.getAsJsonObject().get("to").getAsString())) {
                failure++;
                continue;
            }
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                    .putExtra("from", "notifyGroup");
            for (Map.Entry<String, JsonElement> entry : child.getAsJsonObject().getAsJsonObject("data").entrySet()) {
                JsonElement value = entry.getValue();
                intent.putExtra(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            TaskExecutors.MAIN_THREAD.execute(() -> context.startService(intent));
            success++;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        respond(exchange, 200, ("{\"success\":" + success + ",\"failure\":" + failure + "}").getBytes("UTF-8"));
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
