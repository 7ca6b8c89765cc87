// Stand-in servers for the project's tests and start command: one HTTPS server (127.0.0.1:443) for the
// game platform, the SDK game server and the log panel, and one HTTP server (127.0.0.1:80) for the geo look-up.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIns {
    private static HttpsServer https;

    private StandIns() {}

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() {
        if (https != null) return;
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin");
            thread.setDaemon(true);
            return thread;
        });
        try {
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            secure.createContext("/webapi/", new PlatformApi());
            secure.createContext("/gamenew.php", new GameServer());
            secure.createContext("/", new LogServer());
            secure.setExecutor(pool);
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            plain.createContext("/json", new GeoService());
            plain.setExecutor(pool);
            // Started from a daemon thread so that the servers' own threads are daemons too.
            pool.submit(() -> { secure.start(); plain.start(); }).get();
            https = secure;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers could not start", e);
        }
    }

    /** The HTTPS server, so that a test can add a context of its own for a while. */
    public static HttpsServer https() {
        return https;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), UTF_8);
    }

    /** Prints the request and its answer on one line, then sends the answer as JSON. */
    static void answer(HttpExchange exchange, String name, String request, int status, String json) throws IOException {
        System.out.println("[" + name + "] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + request.replace('\n', ' ') + " -> " + (status == 200 ? "" : status + " ") + json);
        byte[] bytes = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decodes key=value pairs joined by '&' (a form body or a query string). */
    static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null) return fields;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return fields;
    }
}
