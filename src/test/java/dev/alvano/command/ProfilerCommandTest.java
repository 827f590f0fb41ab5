/*
 * Runs the alvano commands against a command manager of its own, with data made by driving
 * MetricsEngine directly, to check the report's bands and the permission levels.
 */
package dev.alvano.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alvano.Play;
import dev.alvano.metrics.MetricsEngine;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pokemon.PokemonEntity;

/** Status, report and web before and after data run through the start in JobsTest; these are the bands and levels. */
class ProfilerCommandTest {
    /**
     * Shared by all tests; built once, after the commands are registered.
     */
    private static class_2170 commands;

    @BeforeAll
    static void register() {
        ProfilerCommand.register();
        commands = new class_2170(class_2170.class_5364.INTEGRATED);
    }

    private static String run(int level, String command) throws Exception {
        return Play.printed(() -> {
            // The source's permission level is the number given; Play.printed returns what the
            // command printed.
            commands.execute(new class_2168("Op" + level, level), command);
            return null;
        });
    }

    /** Twenty ticks of one Pokemon whose tick took the given time. */
    private static void profile(double tickMs) {
        // Starts from a fresh engine so each profile sees only its own Pokemon.
        MetricsEngine.reset();
        MinecraftServer server = new MinecraftServer();
        PokemonEntity entity = new PokemonEntity("Pikachu", null);
        server.method_30002().entities.add(entity);
        // Passing a start time tickMs milliseconds before now records a tick of about that length.
        MetricsEngine.getInstance().onEntityTickEnd(entity, System.nanoTime() - (long) (tickMs * 1_000_000));
        // The twentieth tick makes the snapshot that the commands read.
        for (int i = 0; i < 20; i++) MetricsEngine.getInstance().tick(server);
    }

    @Test
    void reportBandsFollowTheAverageTickTime() throws Exception {
        // 1 ms falls in the moderate band and 3 ms in the warning band.
        profile(1);
        assertTrue(run(0, "alvano report").contains("NOTICE: Moderate tick time."));
        profile(3);
        assertTrue(run(0, "alvano report").contains("WARNING: High avg tick time!"));
    }

    @Test
    void resetAndWebNeedLevelTwo() throws Exception {
        profile(0.1);
        // Level 1 cannot see reset or web, so both are unknown; level 2 can run them.
        assertTrue(run(1, "alvano reset").contains("Unknown command"));
        assertTrue(run(1, "alvano web off").contains("Unknown command"));
        assertTrue(run(2, "alvano web off").contains("Web server stopped."));
        assertTrue(run(2, "alvano reset").contains("Metrics reset!"));
    }
}
