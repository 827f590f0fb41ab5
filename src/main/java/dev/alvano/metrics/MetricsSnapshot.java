/*
 * Holds one point-in-time set of metric values and converts it two ways: write and read are a
 * binary round trip over the network buffer, and toJson renders the same values as text. The
 * binary layout is eight scalar fields, then each history array as a count followed by its
 * samples, then the entity map as a count followed by its entries. read must consume exactly the
 * sequence write produces, so a field changed in one needs the same change, at the same position,
 * in the other. Both sides cap histories at 60 samples and entities at 20.
 */
package dev.alvano.metrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2540;

/**
 * Snapshot of all metrics at a point in time.
 * Serializable for network transmission.
 */
public record MetricsSnapshot(
        int pokemonCount,
        double avgTickTimeMs,
        double maxTickTimeMs,
        double spawnCalcTimeMs,
        double avgSpawnCalcTimeMs,
        int totalPacketsPerSec,
        double avgPacketsPerEntityPerSec,
        long estimatedRamBytes,
        double[] tickTimeHistory,
        double[] spawnTimeHistory,
        Map<String, EntityInfo> topEntities) {

    /**
     * Per-entity info for the top offenders list.
     */
    public record EntityInfo(String species, double tickTimeMs, int packetsPerSec, long ramBytes) {
    }

    /**
     * Serialize this snapshot to a buffer for network transmission.
     */
    public void write(class_2540 buf) {
        // Scalars go out in record-component order, and each call here pairs with the read call at
        // the same position in read().
        buf.method_53002(pokemonCount);
        buf.method_52940(avgTickTimeMs);
        buf.method_52940(maxTickTimeMs);
        buf.method_52940(spawnCalcTimeMs);
        buf.method_52940(avgSpawnCalcTimeMs);
        buf.method_53002(totalPacketsPerSec);
        buf.method_52940(avgPacketsPerEntityPerSec);
        buf.method_52974(estimatedRamBytes);

        // Tick time history (last 60 samples)
        int tickHistLen = Math.min(tickTimeHistory.length, 60);
        buf.method_53002(tickHistLen);
        // Only the newest samples are kept. A 75-sample array gives length 60 and offset 15, so
        // indices 15 to 74 are sent. A 40-sample array gives offset 0 and sends everything.
        int tickOffset = Math.max(0, tickTimeHistory.length - tickHistLen);
        for (int i = 0; i < tickHistLen; i++) {
            buf.method_52940(tickTimeHistory[tickOffset + i]);
        }

        // Spawn time history
        int spawnHistLen = Math.min(spawnTimeHistory.length, 60);
        buf.method_53002(spawnHistLen);
        // Same tail selection as above, so the receiver sees at most the last 60 spawn samples.
        int spawnOffset = Math.max(0, spawnTimeHistory.length - spawnHistLen);
        for (int i = 0; i < spawnHistLen; i++) {
            buf.method_52940(spawnTimeHistory[spawnOffset + i]);
        }

        // Top entities (capped at 20)
        int entityCount = Math.min(topEntities.size(), 20);
        // The count is written before the entries and must equal the number of entries that
        // follow, which is why the loop below stops at the same cap of 20.
        buf.method_53002(entityCount);
        int written = 0;
        for (var entry : topEntities.entrySet()) {
            // With 25 map entries the count says 20 and this break stops after 20. Which 20 are
            // sent follows the map's iteration order.
            if (written >= 20)
                break;
            buf.method_10814(entry.getKey()); // UUID
            buf.method_10814(entry.getValue().species());
            buf.method_52940(entry.getValue().tickTimeMs());
            buf.method_53002(entry.getValue().packetsPerSec());
            buf.method_52974(entry.getValue().ramBytes());
            written++;
        }
    }

    /**
     * Deserialize a snapshot from a buffer.
     */
    public static MetricsSnapshot read(class_2540 buf) {
        int pokemonCount = buf.readInt();
        double avgTickTimeMs = buf.readDouble();
        double maxTickTimeMs = buf.readDouble();
        double spawnCalcTimeMs = buf.readDouble();
        double avgSpawnCalcTimeMs = buf.readDouble();
        int totalPacketsPerSec = buf.readInt();
        double avgPacketsPerEntityPerSec = buf.readDouble();
        long estimatedRamBytes = buf.readLong();

        // Lengths come from the sender, so readLength rejects any value outside the caps that
        // write uses before an array is sized from it.
        int tickHistLen = readLength(buf, 60);
        double[] tickTimeHistory = new double[tickHistLen];
        for (int i = 0; i < tickHistLen; i++) {
            tickTimeHistory[i] = buf.readDouble();
        }

        int spawnHistLen = readLength(buf, 60);
        double[] spawnTimeHistory = new double[spawnHistLen];
        for (int i = 0; i < spawnHistLen; i++) {
            spawnTimeHistory[i] = buf.readDouble();
        }

        int entityCount = readLength(buf, 20);
        // Entries are keyed by the uuid string, so a repeated key keeps only the last entry read
        // and the map can end up smaller than entityCount.
        Map<String, EntityInfo> topEntities = new HashMap<>();
        for (int i = 0; i < entityCount; i++) {
            String uuid = buf.method_19772();
            String species = buf.method_19772();
            double tickTimeMs = buf.readDouble();
            int packetsPerSec = buf.readInt();
            long ramBytes = buf.readLong();
            topEntities.put(uuid, new EntityInfo(species, tickTimeMs, packetsPerSec, ramBytes));
        }

        return new MetricsSnapshot(
                pokemonCount, avgTickTimeMs, maxTickTimeMs,
                spawnCalcTimeMs, avgSpawnCalcTimeMs,
                totalPacketsPerSec, avgPacketsPerEntityPerSec,
                estimatedRamBytes, tickTimeHistory, spawnTimeHistory,
                topEntities);
    }

    /**
     * Returns len only when 0 <= len <= max; otherwise it throws IllegalArgumentException, which
     * propagates out of read so no snapshot is built.
     */
    private static int readLength(class_2540 buf, int max) {
        int len = buf.readInt();
        if (len < 0 || len > max) {
            throw new IllegalArgumentException("Invalid length: " + len);
        }
        return len;
    }

    /**
     * Serialize to a JSON string.
     */
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"pokemonCount\":").append(pokemonCount).append(",");
        // Locale.ROOT forces a '.' decimal separator, since a locale that formats 1.5 as 1,5 would
        // produce invalid JSON numbers.
        sb.append("\"avgTickTimeMs\":").append(String.format(Locale.ROOT, "%.4f", avgTickTimeMs)).append(",");
        sb.append("\"maxTickTimeMs\":").append(String.format(Locale.ROOT, "%.4f", maxTickTimeMs)).append(",");
        sb.append("\"spawnCalcTimeMs\":").append(String.format(Locale.ROOT, "%.4f", spawnCalcTimeMs)).append(",");
        sb.append("\"avgSpawnCalcTimeMs\":").append(String.format(Locale.ROOT, "%.4f", avgSpawnCalcTimeMs)).append(",");
        sb.append("\"totalPacketsPerSec\":").append(totalPacketsPerSec).append(",");
        sb.append("\"avgPacketsPerEntityPerSec\":").append(String.format(Locale.ROOT, "%.2f", avgPacketsPerEntityPerSec))
                .append(",");
        // Converts bytes to mebibytes, so 3,145,728 bytes becomes 3.00.
        sb.append("\"estimatedRamMB\":").append(String.format(Locale.ROOT, "%.2f", estimatedRamBytes / 1_048_576.0)).append(",");

        // Tick time history
        sb.append("\"tickTimeHistory\":[");
        // Unlike write, all samples are emitted without the 60 cap. The comma goes before every
        // element except the first, and an empty array yields [].
        for (int i = 0; i < tickTimeHistory.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append(String.format(Locale.ROOT, "%.4f", tickTimeHistory[i]));
        }
        sb.append("],");

        // Spawn time history
        sb.append("\"spawnTimeHistory\":[");
        for (int i = 0; i < spawnTimeHistory.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append(String.format(Locale.ROOT, "%.4f", spawnTimeHistory[i]));
        }
        sb.append("],");

        // Top entities
        sb.append("\"topEntities\":[");
        int idx = 0;
        for (var entry : topEntities.entrySet()) {
            if (idx > 0)
                sb.append(",");
            // Keys and species pass through escapeJson so quotes, backslashes and control
            // characters stay inside the string literal.
            sb.append("{\"uuid\":\"").append(escapeJson(entry.getKey())).append("\"");
            sb.append(",\"species\":\"").append(escapeJson(entry.getValue().species())).append("\"");
            sb.append(",\"tickTimeMs\":").append(String.format(Locale.ROOT, "%.4f", entry.getValue().tickTimeMs()));
            sb.append(",\"packetsPerSec\":").append(entry.getValue().packetsPerSec());
            // Bytes become kibibytes with one decimal, so 2,048 bytes gives 2.0.
            sb.append(",\"ramKB\":").append(String.format(Locale.ROOT, "%.1f", entry.getValue().ramBytes() / 1024.0));
            sb.append("}");
            idx++;
        }
        sb.append("]");

        sb.append("}");
        return sb.toString();
    }

    /**
     * A null input yields an empty result rather than an exception.
     */
    private static String escapeJson(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '<' -> sb.append("\\u003c");
                default -> {
                    if (c < 32)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
