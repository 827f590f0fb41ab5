/*
 * Holds the newest metrics snapshot and the wall-clock time it arrived in volatile static fields,
 * so a write from one thread is visible to later reads on another. clear() returns both fields to
 * the empty state.
 */
package dev.alvano.client;

import dev.alvano.metrics.MetricsSnapshot;

/**
 * Client-side storage for metrics snapshots received from the server.
 */
public final class ClientMetricsStore {
    
    private ClientMetricsStore() {}
    
    private static volatile MetricsSnapshot currentSnapshot;
    private static volatile long lastUpdateTime = 0;
    
    public static void updateSnapshot(MetricsSnapshot snapshot) {
        currentSnapshot = snapshot;
        lastUpdateTime = System.currentTimeMillis();
    }
    
    public static MetricsSnapshot getSnapshot() {
        return currentSnapshot;
    }
    
    public static boolean hasData() {
        return currentSnapshot != null;
    }
    
    public static long getTimeSinceLastUpdate() {
        // A zero timestamp means nothing has arrived yet, so the age is reported as the largest
        // possible value.
        if (lastUpdateTime == 0) return Long.MAX_VALUE;
        return System.currentTimeMillis() - lastUpdateTime;
    }
    
    public static void clear() {
        currentSnapshot = null;
        lastUpdateTime = 0;
    }
}
