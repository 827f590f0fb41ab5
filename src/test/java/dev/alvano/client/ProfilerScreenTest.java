/*
 * Drives the profiler screen directly, feeding a snapshot to the client store and reading the
 * strings drawn into a test image, to check scrolling of the entity list.
 */
package dev.alvano.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.alvano.metrics.MetricsSnapshot;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

class ProfilerScreenTest {
    /** The species drawn in the entity list, top row first. */
    private static List<String> rows(ProfilerScreen screen) {
        class_332 context = new class_332(new BufferedImage(854, 150, BufferedImage.TYPE_INT_ARGB));
        screen.method_25394(context, 0, 0, 0);
        // Species names are S0 to S4, so this pattern keeps only entity rows.
        return context.texts.stream().filter(text -> text.matches("S\\d")).toList();
    }

    @Test
    void scrollStaysBetweenZeroAndTheLastEntityAndATabSwitchStartsAtTheTop() {
        Map<String, MetricsSnapshot.EntityInfo> top = new LinkedHashMap<>();
        // Entity i gets a tick time of i ms, so the list sorts S4 first.
        for (int i = 0; i < 5; i++) top.put("id" + i, new MetricsSnapshot.EntityInfo("S" + i, i, 0, 0));
        ClientMetricsStore.updateSnapshot(new MetricsSnapshot(5, 0, 0, 0, 0, 0, 0, 0, new double[0], new double[0], top));
        ProfilerScreen screen = new ProfilerScreen();
        // 150 px high leaves room for two rows.
        screen.method_25423(class_310.method_1551(), 854, 150);
        // This click opens the entity tab; its first two rows are the two slowest.
        screen.method_25402(387, 35, 0);
        assertEquals(List.of("S4", "S3"), rows(screen));

        // Scrolling by -10 clamps at the last entity, index 4, then +2 moves back to index 2,
        // whose rows are S2 and S1.
        screen.method_25401(0, 0, 0, -10);
        screen.method_25401(0, 0, 0, 2);
        assertEquals(List.of("S2", "S1"), rows(screen));
        // +10 clamps at zero and -1 moves down to index 1, showing S3 and S2.
        screen.method_25401(0, 0, 0, 10);
        screen.method_25401(0, 0, 0, -1);
        assertEquals(List.of("S3", "S2"), rows(screen));

        // Switching to the spawn tab and back starts the list at the top again.
        screen.method_25402(547, 35, 0);
        screen.method_25402(387, 35, 0);
        assertEquals(List.of("S4", "S3"), rows(screen));
    }
}
