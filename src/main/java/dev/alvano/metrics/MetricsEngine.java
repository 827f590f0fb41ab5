/*
 * Collects per-entity tick times, packet counts and memory estimates for entities whose class name
 * contains "PokemonEntity", and turns them into periodic snapshots. Hooks report events through
 * onEntityTickEnd, onSpawnCalcComplete and onPacketSent. Each tick(server) call scans every world,
 * prunes data for entities no longer found, updates the current values and histories, and on every
 * 20th call publishes a MetricsSnapshot for getLatestSnapshot readers. Per-entity data sits in
 * concurrent maps and the current values are volatile, while the two counters are plain ints that
 * only tick() changes.
 */
package dev.alvano.metrics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MetricsEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger("AlvaNo");
    /**
     * getInstance() creates the instance lazily without locking, and reset() replaces it, so any
     * reference held before a reset keeps pointing at the old engine.
     */
    private static MetricsEngine INSTANCE;

    /**
     * Holds only the most recent tick duration per UUID, overwritten on each tick rather than
     * summed.
     */
    private final ConcurrentHashMap<UUID, Long> entityTickNanos = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, String> entitySpecies = new ConcurrentHashMap<>();
    /**
     * Holds each entity's count from the last closed 20-call window, while packetAccumulator holds
     * the counts still running in the current window.
     */
    private final ConcurrentHashMap<UUID, AtomicInteger> entityPacketCounts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long> entityRamEstimates = new ConcurrentHashMap<>();
    /**
     * Lets onPacketSent, which receives only the numeric id, find the UUID. A packet for an id not
     * yet mapped is not counted.
     */
    private final ConcurrentHashMap<Integer, UUID> entityIdToUuid = new ConcurrentHashMap<>();
    /**
     * Keeps the slowest spawn calculation since the last tick() call, which then clears it to 0.
     */
    private final AtomicLong lastSpawnCalcNanos = new AtomicLong(0);

    /**
     * Each history holds up to 600 values. Tick and count histories get one value per tick() call,
     * the packet history one per 20 calls, and the spawn history one only for calls that saw a
     * spawn calculation.
     */
    private final RingBuffer avgTickTimeHistory = new RingBuffer(600);
    private final RingBuffer spawnCalcTimeHistory = new RingBuffer(600);
    private final RingBuffer packetRateHistory = new RingBuffer(600);
    private final RingBuffer pokemonCountHistory = new RingBuffer(600);

    private volatile int currentPokemonCount = 0;
    private volatile double currentAvgTickTimeMs = 0;
    private volatile double currentMaxTickTimeMs = 0;
    private volatile double currentSpawnCalcTimeMs = 0;
    private volatile int currentTotalPacketsPerSec = 0;
    private volatile long currentEstimatedRam = 0;

    private int tickCounter = 0;
    private int packetAccumulatorTicks = 0;
    private final ConcurrentHashMap<UUID, AtomicInteger> packetAccumulator = new ConcurrentHashMap<>();

    private volatile MetricsSnapshot latestSnapshot;

    private MetricsEngine() {}

    public static MetricsEngine getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MetricsEngine();
        }
        return INSTANCE;
    }

    public static void reset() {
        INSTANCE = new MetricsEngine();
    }

    public long onEntityTickStart() {
        return System.nanoTime();
    }

    /**
     * startNanos is expected to come from onEntityTickStart, because both values use
     * System.nanoTime.
     */
    public void onEntityTickEnd(class_1297 entity, long startNanos) {
        long elapsed = System.nanoTime() - startNanos;
        UUID uuid = entity.method_5667();
        entityTickNanos.put(uuid, elapsed);
        entityIdToUuid.put(entity.method_5628(), uuid);

        // Computed once per UUID. A custom name is preferred over the species name, which the
        // reflection lookup gives, falling back to the type name.
        entitySpecies.computeIfAbsent(uuid, k -> {
            if (entity.method_16914() && entity.method_5797() != null) {
                return entity.method_5797().getString();
            }
            return getEntitySpeciesName(entity);
        });
    }

    public void onSpawnCalcComplete(long nanos) {
        // Taking the maximum keeps the slowest run when several complete between tick() calls: 0.3
        // ms and then 1.1 ms leave 1.1 ms.
        lastSpawnCalcNanos.accumulateAndGet(nanos, Math::max);
    }

    public void onPacketSent(int entityId) {
        UUID uuid = entityIdToUuid.get(entityId);
        if (uuid != null) {
            packetAccumulator.computeIfAbsent(uuid, k -> new AtomicInteger(0)).incrementAndGet();
        }
    }

    /**
     * Unlike the computeIfAbsent paths, this overwrites any name already stored, but tick() still
     * prunes the entry if the UUID is not found in any world.
     */
    public void registerEntitySpecies(UUID uuid, String species) {
        entitySpecies.put(uuid, species);
    }

    public void tick(MinecraftServer server) {
        tickCounter++;
        packetAccumulatorTicks++;

        int count = 0;
        long totalRam = 0;
        double maxTickMs = 0;
        double sumTickMs = 0;
        Set<UUID> aliveUuids = new HashSet<>();

        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (isPokemonEntity(entity)) {
                    count++;
                    UUID uuid = entity.method_5667();
                    aliveUuids.add(uuid);
                    // The id mapping is refreshed for every counted entity, even one whose tick
                    // hooks never fired.
                    entityIdToUuid.put(entity.method_5628(), uuid);

                    long ram = MemoryEstimator.estimateEntityRam(entity);
                    totalRam += ram;
                    entityRamEstimates.put(uuid, ram);

                    // An entity with no recorded time still adds to count but adds nothing to the
                    // sum. With times 0.6 and 0.3 ms and a third entity missing, the average is
                    // 0.9 / 3 = 0.3 ms.
                    Long tickNanos = entityTickNanos.get(uuid);
                    if (tickNanos != null) {
                        double ms = tickNanos / 1_000_000.0;
                        sumTickMs += ms;
                        if (ms > maxTickMs) maxTickMs = ms;
                    }

                    entitySpecies.computeIfAbsent(uuid, k -> getEntitySpeciesName(entity));
                }
            }
        }

        // Pruning against this call's scan removes entities that are gone, which keeps the maps
        // from growing without bound. Id mappings pointing to pruned UUIDs are removed as well.
        entityTickNanos.keySet().retainAll(aliveUuids);
        entitySpecies.keySet().retainAll(aliveUuids);
        entityRamEstimates.keySet().retainAll(aliveUuids);
        entityIdToUuid.entrySet().removeIf(e -> !aliveUuids.contains(e.getValue()));

        currentPokemonCount = count;
        currentAvgTickTimeMs = count > 0 ? sumTickMs / count : 0;
        currentMaxTickTimeMs = maxTickMs;
        currentEstimatedRam = totalRam;

        // getAndSet(0) reads and clears the value in one step, so a spawn calculation reported
        // after the read counts toward the next call.
        long spawnNanos = lastSpawnCalcNanos.getAndSet(0);
        currentSpawnCalcTimeMs = spawnNanos / 1_000_000.0;

        avgTickTimeHistory.push(currentAvgTickTimeMs);
        pokemonCountHistory.push(currentPokemonCount);
        // Zero-valued calls are skipped, so the spawn history average covers only calls that
        // actually saw a spawn calculation.
        if (spawnNanos > 0) {
            spawnCalcTimeHistory.push(currentSpawnCalcTimeMs);
        }

        // The window closes every 20 calls, and its total is stored as currentTotalPacketsPerSec.
        if (packetAccumulatorTicks >= 20) {
            int totalPackets = 0;
            for (var entry : packetAccumulator.entrySet()) {
                int packets = entry.getValue().getAndSet(0);
                totalPackets += packets;
                // set() replaces the previous window's value rather than adding to it. An
                // accumulator entry with no packets in this window therefore records 0.
                entityPacketCounts.computeIfAbsent(entry.getKey(), k -> new AtomicInteger(0)).set(packets);
            }
            currentTotalPacketsPerSec = totalPackets;
            packetRateHistory.push(totalPackets);
            entityPacketCounts.keySet().retainAll(aliveUuids);
            packetAccumulator.keySet().retainAll(aliveUuids);
            packetAccumulatorTicks = 0;
        }

        // Both counters start at zero and advance together, so every snapshot uses the packet
        // totals closed on the same call.
        if (tickCounter % 20 == 0) {
            buildSnapshot();
        }
    }

    /**
     * Picks the 20 entities with the longest last tick, slowest first, in a LinkedHashMap keyed by
     * UUID string. A missing species becomes "Unknown" and a missing estimate becomes
     * BASE_ESTIMATE.
     */
    private void buildSnapshot() {
        // For example, 200 packets across 40 entities gives 5.0 packets per entity.
        double avgPacketsPerEntity = currentPokemonCount > 0
            ? (double) currentTotalPacketsPerSec / currentPokemonCount : 0;

        Map<String, MetricsSnapshot.EntityInfo> topEntities = new LinkedHashMap<>();
        List<Map.Entry<UUID, Long>> sorted = new ArrayList<>(entityTickNanos.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));

        int added = 0;
        for (var entry : sorted) {
            if (added >= 20) break;
            UUID uuid = entry.getKey();
            String species = entitySpecies.getOrDefault(uuid, "Unknown");
            double tickMs = entry.getValue() / 1_000_000.0;
            AtomicInteger packets = entityPacketCounts.get(uuid);
            int pps = packets != null ? packets.get() : 0;
            long ram = entityRamEstimates.getOrDefault(uuid, MemoryEstimator.BASE_ESTIMATE);
            topEntities.put(uuid.toString(), new MetricsSnapshot.EntityInfo(species, tickMs, pps, ram));
            added++;
        }

        latestSnapshot = new MetricsSnapshot(
            currentPokemonCount,
            currentAvgTickTimeMs,
            currentMaxTickTimeMs,
            currentSpawnCalcTimeMs,
            spawnCalcTimeHistory.average(),
            currentTotalPacketsPerSec,
            avgPacketsPerEntity,
            currentEstimatedRam,
            avgTickTimeHistory.toArray(),
            spawnCalcTimeHistory.toArray(),
            topEntities
        );
    }

    private boolean isPokemonEntity(class_1297 entity) {
        // Matching is a substring test on the runtime class name, so any class whose name contains
        // "PokemonEntity" counts.
        return entity.getClass().getName().contains("PokemonEntity");
    }

    /**
     * Walks getPokemon, then getSpecies, then getName by reflection. A null result along the way
     * falls back to the type name without logging, and any thrown exception, including a null
     * name, is logged at debug level before the same fallback.
     */
    private String getEntitySpeciesName(class_1297 entity) {
        try {
            Method getPokemon = entity.getClass().getMethod("getPokemon");
            Object pokemon = getPokemon.invoke(entity);
            if (pokemon != null) {
                Method getSpecies = pokemon.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(pokemon);
                if (species != null) {
                    Method getName = species.getClass().getMethod("getName");
                    return getName.invoke(species).toString();
                }
            }
        } catch (Exception e) {
            LOGGER.debug("[AlvaNo] Failed to get species name via reflection for {}: {}",
                entity.getClass().getSimpleName(), e.getMessage());
        }
        return entity.method_5864().method_35050();
    }

    public MetricsSnapshot getLatestSnapshot() { return latestSnapshot; }
    public int getCurrentPokemonCount() { return currentPokemonCount; }
    public double getCurrentAvgTickTimeMs() { return currentAvgTickTimeMs; }
    public double getCurrentMaxTickTimeMs() { return currentMaxTickTimeMs; }
    public double getCurrentSpawnCalcTimeMs() { return currentSpawnCalcTimeMs; }
    public int getCurrentTotalPacketsPerSec() { return currentTotalPacketsPerSec; }
    public long getCurrentEstimatedRam() { return currentEstimatedRam; }
    /**
     * These getters return the engine's own RingBuffer instances, so callers read the live buffers
     * that tick() keeps pushing into.
     */
    public RingBuffer getAvgTickTimeHistory() { return avgTickTimeHistory; }
    public RingBuffer getSpawnCalcTimeHistory() { return spawnCalcTimeHistory; }
    public RingBuffer getPacketRateHistory() { return packetRateHistory; }
    public RingBuffer getPokemonCountHistory() { return pokemonCountHistory; }
}
