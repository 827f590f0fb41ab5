/*
 * Drives whole game runs through Play.run, each in a fresh temporary run directory with the given
 * alvano.json and the typed lines as standard input, then checks the printed output, the strings
 * of saved frames and, by reflection, game state. Lines starting with a slash come out under
 * [Player] and bare lines under [Server]. Play.game looks classes up in the class loader of the
 * most recent run, so each game check must follow the run it is about.
 */
package dev.alvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One short run of the start for each job of shared/JOBS.md but 4 to 6 (MixinsTest) and 12 (WebServerTest). */
class JobsTest {
    /**
     * Turns the web panel off so a run binds no port; statusCommand sees it as "Web panel: OFF".
     */
    private static final String WEB_OFF = "{\"webServerEnabled\": false}";
    /**
     * Named by string because Play.game loads it through the game's class loader, not the test's.
     */
    private static final String STORE = "dev.alvano.client.ClientMetricsStore";

    @Test
    void serverSideStart() throws Exception {
        String out = Play.run(WEB_OFF, "alvano", "tick 20");
        assertTrue(out.contains("[AlvaNo] Server networking registered"));
        assertTrue(out.contains("[AlvaNo] AlvaNo initialized!"));
        assertTrue(out.contains("[Server] Waiting for profiling data..."));
        // Twenty ticks are enough for a snapshot to reach the client store;
        // snapshotIsSyncedToThePlayer shows that nineteen are not.
        assertEquals(true, Play.game(STORE, "hasData"));
    }

    @Test
    void settingsFromAnExistingFileTakeEffect() throws Exception {
        // freePort binds port 0 and closes the socket again, so the port is free but not reserved
        // when the game starts.
        int port = Play.freePort();
        // With a 40-tick interval, 39 ticks leave the HUD waiting and the fortieth brings the
        // first data, so the file's value replaced the default of 20.
        String out = Play.run("{\"webServerPort\": " + port + ", \"syncIntervalTicks\": 40}",
                "key F7", "tick 39", "shot a.png", "tick", "shot b.png", "alvano");
        assertTrue(out.contains("Web panel: ON (:" + port + ")"));
        assertTrue(Play.frame(out, "a.png").contains("Waiting for data..."));
        assertTrue(Play.frame(out, "b.png").contains("Pokemon: "));
    }

    @Test
    void metricsCountNameAndPruneThePokemon() throws Exception {
        // Four Pokemon are spawned, one named Sparky, and one is despawned between the two 20-tick
        // windows, so the second snapshot counts three.
        String out = Play.run(WEB_OFF, "spawn Pikachu 2", "spawn Eevee 1 Sparky", "spawn Eevee", "tick 20",
                "despawn 1", "tick 20", "alvano", "key F8", "tick", "click 387 35", "shot e.png");
        assertTrue(out.contains("Pokemon in tick: 3"));
        // Three base estimates of 7168 bytes plus 128 for the custom name make 21632 bytes, which
        // is 21.125 KB and prints as 21.1 KB.
        assertTrue(out.contains("Est. RAM: 21.1 KB"));
        // The click at 387, 35 opened the entity tab, as in ProfilerScreenTest; its rows show the
        // custom name Sparky in place of the species Eevee.
        String frame = Play.frame(out, "e.png");
        assertTrue(frame.contains("Pokemon Entities: 3"));
        // Drawn strings are joined by " | "; keeping only the names and sorting them makes the
        // check independent of row order.
        assertEquals(List.of("Pikachu", "Pikachu", "Sparky"),
                List.of(frame.split(" \\| ")).stream().filter(s -> s.matches("Pikachu|Sparky|Eevee|pokemon")).sorted().toList());
    }

    @Test
    void snapshotIsSyncedToThePlayer() throws Exception {
        // Each run is a separate game and Play.game reads the one started last, so each check sees
        // its own run: nineteen ticks sync nothing, twenty sync one Pokemon.
        Play.run(WEB_OFF, "spawn Pikachu", "tick 19");
        assertEquals(false, Play.game(STORE, "hasData"));
        Play.run(WEB_OFF, "spawn Pikachu", "tick 20");
        assertEquals(1, Play.game(STORE, "getSnapshot", "pokemonCount"));
    }

    @Test
    void statusCommand() throws Exception {
        // Asked before any tick the status waits; after twenty ticks the bare /alvano prints the
        // same status lines.
        String out = Play.run(WEB_OFF, "/alvano status", "spawn Pikachu", "tick 20", "/alvano");
        assertTrue(out.contains("[Player] Waiting for profiling data..."));
        assertTrue(out.contains("[Player] Pokemon in tick: 1"));
        assertTrue(out.contains("[Player] Web panel: OFF"));
    }

    @Test
    void reportCommand() throws Exception {
        // Each command's result number is printed after its message: 0 while there is no data, 1
        // once a snapshot exists.
        String out = Play.run(WEB_OFF, "alvano report", "tick 20", "alvano report");
        assertTrue(out.contains("[Server] No profiling data available yet.\n[Server] result 0"));
        assertTrue(out.contains("[Server] OK: Pokemon tick performance looks healthy.\n[Server] result 1"));
    }

    @Test
    void resetCommand() throws Exception {
        // The player's /alvano reset is refused because reset needs permission level 2, as
        // ProfilerCommandTest checks, while the console's reset works; the status printed after it
        // waits again, so the data was cleared.
        String out = Play.run(WEB_OFF, "tick 20", "/alvano reset", "alvano reset", "alvano status");
        assertTrue(out.contains("[Player] Unknown command at 'reset'"));
        assertTrue(out.indexOf("[Server] Metrics reset!") < out.lastIndexOf("[Server] Waiting for profiling data..."));
    }

    @Test
    void webCommand() throws Exception {
        int port = Play.freePort();
        // Completing with a trailing space asks for suggestions for an empty last word, so both
        // literals come back; an unknown word gets the usage line, and the player may not use web
        // at all.
        String out = Play.run("{\"webServerPort\": " + port + "}", "complete alvano web ", "alvano web off",
                "alvano web on", "alvano web maybe", "/alvano web off");
        assertTrue(out.contains("Suggestions: [on, off]"));
        assertTrue(out.contains("[Server] Web server stopped."));
        assertTrue(out.contains("[Server] Web server started on port " + port));
        assertTrue(out.contains("[Server] Usage: /alvano web <on|off>"));
        assertTrue(out.contains("[Player] Unknown command at 'off'"));
    }

    @Test
    void clientSideStart() throws Exception {
        // With no typed lines only the start's own output is checked.
        String out = Play.run(WEB_OFF);
        assertTrue(out.contains("[AlvaNo] Client initialized!"));
        assertTrue(out.contains("Key F7: Toggle Profiler HUD (AlvaNo)"));
        assertTrue(out.contains("Key F8: Open Profiler (AlvaNo)"));
    }

    @Test
    void hudOverlay() throws Exception {
        // F7 turns the HUD on, twenty ticks later it shows data, and a second F7 hides it, so the
        // last frame draws no strings.
        String out = Play.run(WEB_OFF, "key F7", "tick", "shot a.png", "tick 19", "shot b.png", "key F7", "tick", "shot c.png");
        assertTrue(Play.frame(out, "a.png").endsWith("AlvaNo | Waiting for data..."));
        assertTrue(Play.frame(out, "b.png").contains("Avg Tick:  | 0.000 ms | Max Tick: "));
        assertTrue(Play.frame(out, "b.png").contains("Tick Time History | 0.1ms"));
        assertEquals("Frame c.png: ", Play.frame(out, "c.png"));
    }

    @Test
    void profilerScreenTabs() throws Exception {
        // F8 opens the screen, the clicks at x 467 and 547 pick the spawn and network tabs, and
        // ESC closes it, so no tab title is drawn.
        String out = Play.run(WEB_OFF, "key F8", "tick", "shot a.png", "tick 19", "shot b.png", "click 467 35",
                "shot c.png", "click 547 35", "shot d.png", "key ESC", "tick", "shot e.png");
        assertTrue(Play.frame(out, "a.png").contains("Waiting for profiling data..."));
        assertTrue(Play.frame(out, "b.png").contains("Pokemon Active"));
        assertTrue(Play.frame(out, "c.png").contains("Spawn Calculation Profiling"));
        assertTrue(Play.frame(out, "d.png").contains("Network Profiling"));
        assertFalse(Play.frame(out, "e.png").contains("Overview"));
    }

    @Test
    void serverStopStopsTheWebServerAndResetsTheMetrics() throws Exception {
        int port = Play.freePort();
        String out = Play.run("{\"webServerPort\": " + port + "}", "tick 20");
        // Stopping the game stops the web server before the game reports its stop, and resets the
        // engine so no snapshot is left.
        assertTrue(out.indexOf("[AlvaNo] Web server stopped") < out.indexOf("Game stopped"));
        assertNull(Play.game("dev.alvano.metrics.MetricsEngine", "getInstance", "getLatestSnapshot"));
        // Binding the port again throws if the web server still held it.
        new ServerSocket(port).close();
    }
}
