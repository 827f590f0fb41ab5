/*
 * Starts the web server on free ports and checks its answers over HTTP, and how start behaves when
 * already running or when the port is taken.
 */
package dev.alvano.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import dev.alvano.Play;
import dev.alvano.metrics.MetricsEngine;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pokemon.PokemonEntity;

class WebServerTest {
    /**
     * A refused connection surfaces from send as IOException.
     */
    private static HttpResponse<String> get(int port, String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @AfterEach
    void stop() {
        // Stopping after each test releases the port even when an assertion failed.
        WebServer.stop();
    }

    @Test
    void servesThePanelTheLatestSnapshotAndNotFound() throws Exception {
        int port = Play.freePort();
        // A fresh engine has no snapshot, so the first request gets 503.
        MetricsEngine.reset();
        WebServer.start(port);
        assertEquals(503, get(port, "/api/metrics").statusCode());

        MinecraftServer server = new MinecraftServer();
        server.method_30002().entities.add(new PokemonEntity("Pikachu", null));
        // Twenty ticks make a snapshot of the one Pokemon.
        for (int i = 0; i < 20; i++) MetricsEngine.getInstance().tick(server);
        HttpResponse<String> metrics = get(port, "/api/metrics");
        assertEquals(200, metrics.statusCode());
        assertTrue(metrics.body().startsWith("{\"pokemonCount\":1,"));
        // The page at / is the panel that fetches the metrics.
        assertTrue(get(port, "/").body().contains("fetch(\"/api/metrics\")"));
        assertEquals(404, get(port, "/nothing").statusCode());
    }

    @Test
    void aSecondStartKeepsTheFirstAndATakenPortLeavesItStopped() throws Exception {
        int first = Play.freePort();
        int second = Play.freePort();
        WebServer.start(first);
        // A start while running keeps the first server and opens nothing on the second port.
        WebServer.start(second);
        assertEquals(404, get(first, "/nothing").statusCode());
        assertThrows(IOException.class, () -> get(second, "/"));
        WebServer.stop();

        // With the port held by another socket, start fails without throwing and the server stays
        // stopped.
        try (ServerSocket taken = new ServerSocket(first)) {
            WebServer.start(first);
            assertFalse(WebServer.isRunning());
        }
        // Once the port is free, the same call starts it.
        WebServer.start(first);
        assertTrue(WebServer.isRunning());
    }
}
