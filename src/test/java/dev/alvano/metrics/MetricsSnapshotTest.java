package dev.alvano.metrics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2540;

import org.junit.jupiter.api.Test;

class MetricsSnapshotTest {
    @Test
    void writeThenReadKeepsTheNewestSixtySamplesAndTwentyEntities() {
        double[] history = IntStream.range(0, 100).asDoubleStream().toArray();
        Map<String, MetricsSnapshot.EntityInfo> top = new LinkedHashMap<>();
        for (int i = 0; i < 25; i++) top.put("id" + i, new MetricsSnapshot.EntityInfo("S" + i, i / 10.0, i, 7168 + i));
        MetricsSnapshot sent = new MetricsSnapshot(25, 1.5, 2.5, 0.5, 0.25, 100, 4.0, 1L << 40,
                history, new double[] {1, 2}, top);
        class_2540 buf = new class_2540(Unpooled.buffer());
        sent.write(buf);
        MetricsSnapshot got = MetricsSnapshot.read(buf);

        assertEquals(Arrays.asList(25, 1.5, 2.5, 0.5, 0.25, 100, 4.0, 1L << 40), Arrays.asList(got.pokemonCount(),
                got.avgTickTimeMs(), got.maxTickTimeMs(), got.spawnCalcTimeMs(), got.avgSpawnCalcTimeMs(),
                got.totalPacketsPerSec(), got.avgPacketsPerEntityPerSec(), got.estimatedRamBytes()));
        assertArrayEquals(Arrays.copyOfRange(history, 40, 100), got.tickTimeHistory());
        assertArrayEquals(new double[] {1, 2}, got.spawnTimeHistory());
        assertEquals(20, got.topEntities().size());
        assertEquals(top.get("id19"), got.topEntities().get("id19"));
    }

    @Test
    void readRefusesANegativeOrOversizedLength() {
        for (int length : new int[] {-1, 61}) {
            // The eight leading fields take 56 bytes, then comes the tick history's length.
            class_2540 buf = new class_2540(Unpooled.buffer().writeZero(56).writeInt(length));
            assertThrows(IllegalArgumentException.class, () -> MetricsSnapshot.read(buf));
        }
    }

    @Test
    void toJsonEscapesTheSpeciesAndWritesPointDecimalsUnderACommaLocale() {
        MetricsSnapshot snapshot = new MetricsSnapshot(1, 1.5, 0, 0, 0, 0, 0, 0, new double[] {2.5}, new double[0],
                Map.of("id", new MetricsSnapshot.EntityInfo("a\"b\\c\n\u0001</script>", 0, 0, 0)));
        assertTrue(snapshot.toJson().contains("\"species\":\"a\\\"b\\\\c\\n\\u0001\\u003c/script>\""));

        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            JsonObject json = JsonParser.parseString(snapshot.toJson()).getAsJsonObject();
            assertEquals(1.5, json.get("avgTickTimeMs").getAsDouble());
            assertEquals(2.5, json.getAsJsonArray("tickTimeHistory").get(0).getAsDouble());
        } finally {
            Locale.setDefault(before);
        }
    }
}
