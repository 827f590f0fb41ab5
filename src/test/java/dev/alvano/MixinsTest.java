/*
 * Checks, through full game runs and the synced client snapshot, that Pokemon ticks, player ticks
 * and entity packets reach the metrics.
 */
package dev.alvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 4, 5 and 6: the mixins, applied by the loader, feed the synced snapshot. */
class MixinsTest {
    private static final String WEB_OFF = "{\"webServerEnabled\": false}";

    @Test
    void pokemonTickTimeIsRecorded() throws Exception {
        Play.run(WEB_OFF, "spawn Pikachu 2", "tick 20");
        // Play.game returns the boxed field value, hence the cast; any positive time shows a tick
        // was measured.
        assertTrue((double) Play.game("dev.alvano.client.ClientMetricsStore", "getSnapshot", "maxTickTimeMs") > 0);
    }

    @Test
    void playerTickIsRecordedAsSpawnCalc() throws Exception {
        Play.run(WEB_OFF, "tick 20");
        assertTrue((double) Play.game("dev.alvano.client.ClientMetricsStore", "getSnapshot", "spawnCalcTimeMs") > 0);
    }

    @Test
    void entityPacketsAreCounted() throws Exception {
        Play.run(WEB_OFF, "spawn Pikachu 3", "tick 20");
        assertEquals(120, Play.game("dev.alvano.client.ClientMetricsStore", "getSnapshot", "totalPacketsPerSec"));
    }
}
