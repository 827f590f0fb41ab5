package dev.alvano.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings stored as alvano.json in the Fabric config directory. Gson keeps the field
 * initializers for keys absent from the file.
 */
public class ProfilerConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("AlvaNo");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ProfilerConfig INSTANCE;

    public boolean webServerEnabled = true;
    public int webServerPort = 8095;
    public boolean hudEnabled = true;
    public int syncIntervalTicks = 20;
    public int historySeconds = 300;
    public String hudPosition = "TOP_RIGHT";

    /**
     * Loads lazily on the first call. Later calls return the cached instance until load() runs
     * again.
     */
    public static ProfilerConfig get() {
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    public static void load() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve("alvano.json");
        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath);
                INSTANCE = GSON.fromJson(json, ProfilerConfig.class);
                if (INSTANCE != null) {
                    LOGGER.info("[AlvaNo] Config loaded from {}", configPath);
                    return;
                }
            } catch (Exception e) {
                // A read or parse failure, like an empty or null file above, falls through to the
                // defaults. The save() below then overwrites the unreadable file.
                LOGGER.error("[AlvaNo] Failed to load config, using defaults", e);
            }
        }
        INSTANCE = new ProfilerConfig();
        // A missing file is created with the default values.
        save();
    }

    /**
     * Writes INSTANCE as pretty-printed JSON. Write failures are only logged.
     */
    public static void save() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve("alvano.json");
        try {
            Files.writeString(configPath, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            LOGGER.error("[AlvaNo] Failed to save config", e);
        }
    }
}
