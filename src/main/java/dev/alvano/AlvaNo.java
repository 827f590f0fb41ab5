package dev.alvano;

import dev.alvano.command.ProfilerCommand;
import dev.alvano.config.ProfilerConfig;
import dev.alvano.metrics.MetricsEngine;
import dev.alvano.network.NetworkHandler;
import dev.alvano.web.WebServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AlvaNo - Server-side Fabric mod initializer.
 * 
 * Loads the configuration, registers networking and commands, collects
 * metrics every server tick and periodically syncs them to players.
 * Optionally runs a web server while the game server is up.
 */
public class AlvaNo implements ModInitializer {
    
    public static final String MOD_ID = "alvano";
    public static final Logger LOGGER = LoggerFactory.getLogger("AlvaNo");
    
    /**
     * Counts ticks since the last sync, and only the end-of-tick listener touches it. Server stop
     * does not reset it, so a later start in the same process resumes the count.
     */
    private int syncTickCounter = 0;
    
    @Override
    public void onInitialize() {
        LOGGER.info("[AlvaNo] Initializing AlvaNo...");
        
        // Load configuration
        ProfilerConfig.load();
        
        // Register network payloads
        NetworkHandler.registerServer();
        
        // Register commands
        ProfilerCommand.register();
        
        // Register server tick listener for metrics collection
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Tick the metrics engine
            MetricsEngine.getInstance().tick(server);
            
            // Sync to clients at configured interval
            syncTickCounter++;
            // Using >= still fires if the interval is lowered below the current count. With an
            // interval of 20, players get a snapshot every 20th tick, and 0 or less syncs every
            // tick.
            if (syncTickCounter >= ProfilerConfig.get().syncIntervalTicks) {
                syncTickCounter = 0;
                NetworkHandler.syncToAllPlayers(server);
            }
        });
        
        // Start web server when server starts
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The flag is read at each server start, so enabling it takes effect on the next
            // start.
            if (ProfilerConfig.get().webServerEnabled) {
                WebServer.start(ProfilerConfig.get().webServerPort);
            }
        });
        
        // Stop web server when server stops
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Both run on every stop, whether or not the web server was enabled at start.
            WebServer.stop();
            MetricsEngine.reset();
        });
        
        LOGGER.info("[AlvaNo] AlvaNo initialized!");
    }
}
