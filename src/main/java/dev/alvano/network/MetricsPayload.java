/*
 * Wraps one MetricsSnapshot as a network payload: ID names it "alvano:metrics_sync", and CODEC
 * turns it into bytes and back by handing the buffer to the snapshot's own write and read methods.
 */
package dev.alvano.network;

import dev.alvano.metrics.MetricsSnapshot;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MetricsPayload(MetricsSnapshot snapshot) implements class_8710 {

    public static final class_8710.class_9154<MetricsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("alvano", "metrics_sync"));

    /**
     * Both directions only delegate to MetricsSnapshot, so its read must consume fields in the
     * same order and count that its write produced.
     */
    public static final class_9139<class_9129, MetricsPayload> CODEC =
            class_9139.method_56438(
                    (payload, buf) -> payload.write(buf),
                    MetricsPayload::read
            );

    private void write(class_9129 buf) {
        snapshot.write(buf);
    }

    private static MetricsPayload read(class_9129 buf) {
        return new MetricsPayload(MetricsSnapshot.read(buf));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
