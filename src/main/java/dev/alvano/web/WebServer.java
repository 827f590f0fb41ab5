/*
 * Runs a small HTTP server that routes every request path to ApiHandler, and keeps it in one
 * static field so start refuses to launch a second one. start binds the port, serves on a
 * two-thread daemon pool and records the server only after it has started. stop halts it at once,
 * shuts down the pool and clears the field, so start can be called again.
 */
package dev.alvano.web;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WebServer {

    private static final Logger LOGGER = LoggerFactory.getLogger("AlvaNo");
    private static HttpServer server;

    private WebServer() {}

    public static void start(int port) {
        if (server != null) {
            LOGGER.warn("[AlvaNo] Web server already running");
            return;
        }
        HttpServer httpServer = null;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
            // Daemon threads keep the pool from holding the JVM open if stop is never called.
            httpServer.setExecutor(Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "AlvaNo-Web");
                t.setDaemon(true);
                return t;
            }));

            httpServer.createContext("/", new ApiHandler());

            httpServer.start();
            // Set only after start succeeds, so a failed start leaves isRunning false and a later
            // start can retry.
            server = httpServer;
            LOGGER.info("[AlvaNo] Web panel started on http://localhost:{}", port);
        } catch (Exception e) {
            LOGGER.error("[AlvaNo] Failed to start web server on port {}", port, e);
            // This releases the port and the pool if binding succeeded but a later step threw.
            if (httpServer != null) {
                httpServer.stop(0);
                if (httpServer.getExecutor() instanceof ExecutorService pool) pool.shutdown();
            }
        }
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdown();
            server = null;
            LOGGER.info("[AlvaNo] Web server stopped");
        }
    }

    public static boolean isRunning() {
        return server != null;
    }
}
