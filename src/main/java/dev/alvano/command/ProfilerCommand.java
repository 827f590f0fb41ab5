/*
 * Provides a chat command tree that reads the latest MetricsSnapshot from MetricsEngine, resets
 * the engine, or starts and stops WebServer, and answers with colored text lines. register() only
 * adds a listener to Fabric's command registration event, and the tree is built inside that
 * listener each time the event fires. Each handler keeps no state of its own and reads
 * MetricsEngine, ProfilerConfig and WebServer when it runs. All messages are built through
 * styled(), and getTickFormatting() colors tick times using the same 0.5 and 2.0 ms cut points
 * that showReport uses for its verdict.
 */
package dev.alvano.command;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.alvano.config.ProfilerConfig;
import dev.alvano.metrics.MemoryEstimator;
import dev.alvano.metrics.MetricsEngine;
import dev.alvano.metrics.MetricsSnapshot;
import dev.alvano.web.WebServer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Registers the /alvano command tree. The bare command runs the same handler as "status".
 * Each handler returns Brigadier's result count, where 1 means success.
 */
public final class ProfilerCommand {

    /**
     * The private constructor leaves only static members, so the class is never instantiated.
     */
    private ProfilerCommand() {}

    /**
     * Each call adds one more listener to the event, so this should run once during startup,
     * before commands are registered.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The root node checks method_9259(0), and the web and reset nodes add their own
            // method_9259(2) check. A source must pass both checks to reach those two subcommands.
            dispatcher.register(class_2170.method_9247("alvano")
                .requires(source -> source.method_9259(0))
                .executes(ctx -> showStatus(ctx.getSource()))
                .then(class_2170.method_9247("status")
                    .executes(ctx -> showStatus(ctx.getSource()))
                )
                .then(class_2170.method_9247("web")
                        .then(class_2170.method_9244("action", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // These suggestions are hints only: word() accepts any single
                                    // token, so other values still reach toggleWeb, which answers
                                    // them with the usage line.
                                    builder.suggest("on");
                                    builder.suggest("off");
                                    return builder.buildFuture();
                                })
                                .requires(source -> source.method_9259(2))
                                .executes(ctx -> {
                                    // The "web" literal has no executes of its own, so "/alvano
                                    // web" without an action has no handler, and only the argument
                                    // node runs code.
                                    String action = StringArgumentType.getString(ctx, "action");
                                    return toggleWeb(ctx.getSource(), action);
                                })
                        )
                )
                .then(class_2170.method_9247("reset")
                    .requires(source -> source.method_9259(2))
                    .executes(ctx -> {
                        // reset() swaps in a fresh engine, which drops every history, map and the
                        // latest snapshot. Status then shows the waiting line until the new
                        // instance builds its first snapshot.
                        MetricsEngine.reset();
                        ctx.getSource().method_9226(
                            () -> styled("Metrics reset!", class_124.field_1060),
                            false
                        );
                        return 1;
                    })
                )
                .then(class_2170.method_9247("report")
                    .executes(ctx -> showReport(ctx.getSource()))
                )
            );
        });
    }

    /**
     * Sends a header and then one line per metric, each as its own message. When no snapshot
     * exists yet, for example just after a reset, it stops after the waiting line.
     */
    private static int showStatus(class_2168 source) {
        MetricsEngine engine = MetricsEngine.getInstance();
        // The snapshot is read once into a local, so every line comes from the same snapshot even
        // if the engine publishes a newer one while the lines are being sent.
        MetricsSnapshot snapshot = engine.getLatestSnapshot();

        source.method_9226(
            () -> class_2561.method_43473().method_10852(styled("=== AlvaNo ===\n", class_124.field_1075)),
            false
        );

        if (snapshot == null) {
            source.method_9226(
                () -> styled("Waiting for profiling data...", class_124.field_1080),
                false
            );
            // This returns 1 even when no data exists, unlike showReport, which returns 0 in that
            // case.
            return 1;
        }

        source.method_9226(() -> class_2561.method_43473()
            .method_10852(styled("Pokemon in tick: ", class_124.field_1080))
            .method_10852(styled(String.valueOf(snapshot.pokemonCount()), class_124.field_1068)),
            false);

        // The value is colored by getTickFormatting, so for example 0.8 ms gets field_1054 and 2.5
        // ms gets field_1061.
        source.method_9226(() -> class_2561.method_43473()
            .method_10852(styled("Avg tick time: ", class_124.field_1080))
            .method_10852(styled(String.format("%.3f ms", snapshot.avgTickTimeMs()), getTickFormatting(snapshot.avgTickTimeMs()))),
            false);

        source.method_9226(() -> class_2561.method_43473()
            .method_10852(styled("Max tick time: ", class_124.field_1080))
            .method_10852(styled(String.format("%.3f ms", snapshot.maxTickTimeMs()), getTickFormatting(snapshot.maxTickTimeMs()))),
            false);

        source.method_9226(() -> class_2561.method_43473()
            .method_10852(styled("Spawn calc: ", class_124.field_1080))
            .method_10852(styled(String.format("%.3f ms", snapshot.avgSpawnCalcTimeMs()), class_124.field_1068)),
            false);

        // This is the total counted during the engine's last closed window of 20 tick calls.
        source.method_9226(() -> class_2561.method_43473()
            .method_10852(styled("Packets/sec: ", class_124.field_1080))
            .method_10852(styled(String.valueOf(snapshot.totalPacketsPerSec()), class_124.field_1068)),
            false);

        source.method_9226(() -> class_2561.method_43473()
            .method_10852(styled("Est. RAM: ", class_124.field_1080))
            .method_10852(styled(MemoryEstimator.formatBytes(snapshot.estimatedRamBytes()), class_124.field_1068)),
            false);

        // The port comes from the current config rather than from the running server, and
        // isRunning() is called twice, once for the text and once for the color.
        source.method_9226(() -> class_2561.method_43473()
            .method_10852(styled("Web panel: ", class_124.field_1080))
            .method_10852(styled(
                WebServer.isRunning() ? "ON (:" + ProfilerConfig.get().webServerPort + ")" : "OFF",
                WebServer.isRunning() ? class_124.field_1060 : class_124.field_1061)),
            false);

        return 1;
    }

    /**
     * Prints three summary lines and a verdict. It returns 0 instead of 1 when no snapshot exists
     * yet.
     */
    private static int showReport(class_2168 source) {
        MetricsSnapshot snapshot = MetricsEngine.getInstance().getLatestSnapshot();
        if (snapshot == null) {
            source.method_9226(
                () -> styled("No profiling data available yet.", class_124.field_1054),
                false
            );
            return 0;
        }

        source.method_9226(() -> styled("=== AlvaNo Report ===", class_124.field_1075), false);
        source.method_9226(() -> styled(
            String.format("Pokemon: %d | Avg Tick: %.3fms | Max Tick: %.3fms",
                snapshot.pokemonCount(), snapshot.avgTickTimeMs(), snapshot.maxTickTimeMs()),
            class_124.field_1068), false);
        source.method_9226(() -> styled(
            String.format("Spawn Calc: %.3fms avg | Packets: %d/s (%.1f/entity/s)",
                snapshot.avgSpawnCalcTimeMs(), snapshot.totalPacketsPerSec(), snapshot.avgPacketsPerEntityPerSec()),
            class_124.field_1068), false);
        // "Entities tracked" is the size of topEntities, which buildSnapshot caps at 20, so it
        // shows at most 20 even when pokemonCount is higher.
        source.method_9226(() -> styled(
            String.format("Est. RAM: %s | Entities tracked: %d",
                MemoryEstimator.formatBytes(snapshot.estimatedRamBytes()),
                snapshot.topEntities().size()),
            class_124.field_1068), false);

        // Both comparisons are strict: exactly 2.0 ms gives NOTICE and exactly 0.5 ms gives OK.
        // For example, 1.3 ms gives NOTICE.
        if (snapshot.avgTickTimeMs() > 2.0) {
            source.method_9226(() -> styled("WARNING: High avg tick time! Pokemon entities may be causing lag.", class_124.field_1061), false);
        } else if (snapshot.avgTickTimeMs() > 0.5) {
            source.method_9226(() -> styled("NOTICE: Moderate tick time. Keep an eye on entity count.", class_124.field_1054), false);
        } else {
            source.method_9226(() -> styled("OK: Pokemon tick performance looks healthy.", class_124.field_1060), false);
        }

        return 1;
    }

    /**
     * The action is matched case-insensitively, so "ON" and "On" also start the server. "off"
     * calls stop() without first checking isRunning(). Every branch returns 1, including the usage
     * branch.
     */
    private static int toggleWeb(class_2168 source, String action) {
        if ("on".equalsIgnoreCase(action)) {
            if (WebServer.isRunning()) {
                source.method_9226(
                    () -> styled("Web server is already running.", class_124.field_1054),
                    false
                );
            } else {
                // The port is read from the config at the moment of the call, and the same value
                // is read again for the confirmation text.
                WebServer.start(ProfilerConfig.get().webServerPort);
                source.method_9226(
                    () -> styled("Web server started on port " + ProfilerConfig.get().webServerPort, class_124.field_1060),
                    false
                );
            }
        } else if ("off".equalsIgnoreCase(action)) {
            WebServer.stop();
            source.method_9226(
                () -> styled("Web server stopped.", class_124.field_1061),
                false
            );
        } else {
            source.method_9226(
                () -> styled("Usage: /alvano web <on|off>", class_124.field_1054),
                false
            );
        }
        return 1;
    }

    private static class_5250 styled(String text, class_124 formatting) {
        // Builds a literal text component carrying a single formatting value, which every message
        // in this class uses.
        return class_2561.method_43470(text).method_27692(formatting);
    }

    /**
     * Lower bounds are inclusive: 0.49 ms gives field_1060, 0.5 ms gives field_1054, and 2.0 ms
     * gives field_1061.
     */
    private static class_124 getTickFormatting(double ms) {
        if (ms < 0.5) return class_124.field_1060;
        if (ms < 2.0) return class_124.field_1054;
        return class_124.field_1061;
    }
}
