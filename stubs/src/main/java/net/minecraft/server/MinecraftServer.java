// Stand-in for Minecraft's integrated server: one world, the players, the commands and the tick.
package net.minecraft.server;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_2170;
import net.minecraft.class_2743;
import net.minecraft.class_2777;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3218 overworld = new class_3218();
    private final class_3324 playerManager = new class_3324();
    private class_2170 commandManager;

    public Iterable<class_3218> method_3738() {
        return List.of(overworld);
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    /** Builds the commands, then fires the started event once the world is up. */
    public void start() {
        commandManager = new class_2170(class_2170.class_5364.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Entities, then players, then each moved entity's packets to every player, then the end-of-tick event. */
    public void tick() {
        for (class_1297 entity : List.copyOf(overworld.entities)) entity.method_5773();
        for (class_3222 player : playerManager.method_14571()) player.method_5773();
        for (class_1297 entity : overworld.entities) {
            if (!entity.velocityDirty) continue;
            entity.velocityDirty = false;
            for (class_3222 player : playerManager.method_14571()) {
                player.connection.method_10743(new class_2777(entity));
                player.connection.method_10743(new class_2743(entity));
            }
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }
}
