/*
 * Gives a fixed byte estimate per entity, built from constant sums rather than measured memory,
 * and formats byte counts for display. MetricsEngine stores these per-entity estimates and totals
 * them.
 */
package dev.alvano.metrics;

import net.minecraft.class_1297;

public final class MemoryEstimator {

    private static final long BASE_ENTITY_BYTES = 1_536L;
    private static final long POKEMON_EXTRA_BYTES = 4_096L;
    private static final long PER_MOVE_BYTES = 256L;
    private static final long DATA_TRACKER_BYTES = 512L;
    public static final long BASE_ESTIMATE = 7_168L;             // 7 KB rough baseline per Pokemon

    private MemoryEstimator() {}

    public static long estimateEntityRam(class_1297 entity) {
        if (entity == null) return BASE_ESTIMATE;

        // 1536 + 4096 + 512 + 1024 = 7168, which equals BASE_ESTIMATE, so a null entity and a
        // plain entity get the same value. The largest possible result is 7168 + 128 + 256 = 7552.
        long estimate = BASE_ENTITY_BYTES + POKEMON_EXTRA_BYTES + DATA_TRACKER_BYTES;
        // Extra allowance on top of the component estimates
        estimate += 1024;

        // If it has custom name, additional overhead
        if (entity.method_16914()) {
            estimate += 128; // Optional text component
        }

        if (!entity.method_5685().isEmpty()) {
            estimate += 256;
        }

        return estimate;
    }

    /**
     * Units are powers of 1024: 7168 gives "7.0 KB" and 1048576 gives "1.00 MB". Any value below
     * 1024, including a negative one, is shown in bytes.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.2f MB", bytes / (1024.0 * 1024.0));
    }
}
