/*
 * Registers the metrics payload for server-to-client sending and pushes the engine's latest
 * snapshot to every connected player. registerServer has to run before syncToAllPlayers so that
 * the payload ID and codec are known when sending.
 */
package dev.alvano.network;

import dev.alvano.metrics.MetricsEngine;
import dev.alvano.metrics.MetricsSnapshot;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("AlvaNo");

    private NetworkHandler() {}

    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(MetricsPayload.ID, MetricsPayload.CODEC);
        LOGGER.info("[AlvaNo] Server networking registered");
    }

    public static void syncToAllPlayers(MinecraftServer server) {
        MetricsSnapshot snapshot = MetricsEngine.getInstance().getLatestSnapshot();
        // With no snapshot yet, the sync is skipped rather than sending an empty payload.
        if (snapshot == null) return;

        // One payload is built once and reused for every player in the loop.
        MetricsPayload payload = new MetricsPayload(snapshot);
        for (class_3222 player : server.method_3760().method_14571()) {
            try {
                // Players whose client has not registered this payload ID are skipped instead of
                // being sent data they cannot read.
                if (ServerPlayNetworking.canSend(player, MetricsPayload.ID)) {
                    ServerPlayNetworking.send(player, payload);
                }
            } catch (Exception ignored) {
                // A failed send to one player must not stop the others
            }
        }
    }
}
