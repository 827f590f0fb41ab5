/*
 * Drives MetricsEngine directly with one server and hand-placed Pokemon, calling the hooks and
 * tick as the game would, and reads the current values, histories and snapshot.
 */
package dev.alvano.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pokemon.PokemonEntity;

class MetricsEngineTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own server and world list.
     */
    private final MinecraftServer server = new MinecraftServer();
    private MetricsEngine engine;

    @BeforeEach
    void freshEngine() {
        // Without the reset, state from an earlier test would carry over into this engine.
        MetricsEngine.reset();
        engine = MetricsEngine.getInstance();
    }

    /** A Pokemon in the world whose last tick took the given time; none is recorded when negative. */
    private PokemonEntity spawn(double tickMs) {
        PokemonEntity entity = new PokemonEntity("Pikachu", null);
        server.method_30002().entities.add(entity);
        // The start time lies tickMs before now, so the recorded tick lasts about that long.
        if (tickMs >= 0) engine.onEntityTickEnd(entity, System.nanoTime() - (long) (tickMs * 1_000_000));
        return entity;
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) engine.tick(server);
    }

    @Test
    void tickTimeAveragesOverTheLivePokemonAndKeepsTheMaximum() {
        spawn(1);
        spawn(3);
        spawn(-1);
        tick(1);
        // The third Pikachu is alive but recorded no tick, so the average is (1 + 3 + 0) / 3 = 4/3
        // ms while the maximum stays 3.
        assertEquals(4 / 3.0, engine.getCurrentAvgTickTimeMs(), 0.05);
        assertEquals(3, engine.getCurrentMaxTickTimeMs(), 0.05);
    }

    @Test
    void spawnCalcKeepsTheSlowestOfATickAndLeavesOutTicksWithout() {
        engine.onSpawnCalcComplete(2_000_000);
        engine.onSpawnCalcComplete(1_000_000);
        // Of the first tick's two calls only the slower 2 ms counts, and the second tick, with
        // none, adds nothing to the history.
        tick(2);
        engine.onSpawnCalcComplete(4_000_000);
        tick(1);
        // The history then holds 2 and 4, averaging 3.
        assertEquals(4, engine.getCurrentSpawnCalcTimeMs());
        assertEquals(3, engine.getSpawnCalcTimeHistory().average());
    }

    @Test
    void packetsCountPerTwentyTickWindowAndUnknownIdsAreDropped() {
        PokemonEntity entity = spawn(0);
        for (int i = 0; i < 3; i++) engine.onPacketSent(entity.method_5628());
        // -7 is no known entity id, so this packet is dropped.
        engine.onPacketSent(-7);
        tick(19);
        // Packets are only summed at the twentieth tick.
        assertEquals(0, engine.getCurrentTotalPacketsPerSec());
        tick(1);
        assertEquals(3, engine.getCurrentTotalPacketsPerSec());
        assertEquals(3, engine.getLatestSnapshot().topEntities().get(entity.method_5667().toString()).packetsPerSec());
        // The next window has no packets, so the count drops back to 0.
        tick(20);
        assertEquals(0, engine.getCurrentTotalPacketsPerSec());
    }

    @Test
    void snapshotEveryTwentiethTickHoldsTheTwentySlowestLivePokemon() {
        List<PokemonEntity> spawned = new ArrayList<>();
        // Pokemon i gets i/10 ms, from 0.1 to 2.6.
        for (int i = 1; i <= 26; i++) spawned.add(spawn(i / 10.0));
        tick(18);
        // The slowest, 2.6 ms, leaves the world before the nineteenth tick.
        server.method_30002().entities.remove(spawned.get(25));
        tick(1);
        // No snapshot exists before the twentieth tick.
        assertNull(engine.getLatestSnapshot());
        // The tick that found it gone pruned its id, so this packet is dropped.
        engine.onPacketSent(spawned.get(25).method_5628());
        tick(1);
        MetricsSnapshot snapshot = engine.getLatestSnapshot();
        assertEquals(25, snapshot.pokemonCount());
        List<String> expected = new ArrayList<>();
        // The twenty slowest left are indices 24 down to 5, that is 2.5 to 0.6 ms, slowest first.
        for (int i = 24; i >= 5; i--) expected.add(spawned.get(i).method_5667().toString());
        assertEquals(expected, new ArrayList<>(snapshot.topEntities().keySet()));
        assertEquals(0, snapshot.totalPacketsPerSec());
    }
}
