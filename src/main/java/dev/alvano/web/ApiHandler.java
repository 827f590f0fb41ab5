package dev.alvano.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import dev.alvano.metrics.MetricsEngine;
import dev.alvano.metrics.MetricsSnapshot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the web panel: the page at "/" and the latest snapshot as JSON at "/api/metrics".
 * Every other path is answered with 404.
 */
public class ApiHandler implements HttpHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("AlvaNo");
    private static final String JSON = "application/json; charset=utf-8";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api/metrics")) {
                // The engine is looked up per request, so a reset engine is served from then on.
                MetricsSnapshot snapshot = MetricsEngine.getInstance().getLatestSnapshot();
                if (snapshot == null) {
                    // 503 until the first snapshot, so the page can say it is waiting.
                    send(exchange, 503, JSON, "{\"error\":\"No profiling data available yet\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, JSON, snapshot.toJson().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/")) {
                try (InputStream in = ApiHandler.class.getResourceAsStream("/assets/alvano/web/index.html")) {
                    send(exchange, 200, "text/html; charset=utf-8", in.readAllBytes());
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            LOGGER.warn("[AlvaNo] Web request for {} failed: {}", path, e.getMessage());
            throw e;
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
