/*
 * Points fabric.gameDir at a temporary directory and checks that load writes the defaults when
 * config/alvano.json is missing or unusable.
 */
package dev.alvano.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file's values taking effect runs through the start in JobsTest. */
class ProfilerConfigTest {
    @TempDir
    Path runDir;

    private Path file() throws Exception {
        // Setting the property before load makes it read and write under the temporary directory;
        // the file itself is not created here.
        System.setProperty("fabric.gameDir", runDir.toString());
        return Files.createDirectories(runDir.resolve("config")).resolve("alvano.json");
    }

    @Test
    void missingFileIsWrittenWithTheDefaults() throws Exception {
        Path file = file();
        ProfilerConfig.load();
        assertTrue(Files.readString(file).contains("\"webServerPort\": 8095"));
        assertEquals(20, ProfilerConfig.get().syncIntervalTicks);
    }

    @Test
    void unreadableEmptyOrNullFileIsReplacedByTheDefaults() throws Exception {
        // Unparsable text, an empty file and a JSON null each end with the defaults written back.
        for (String content : new String[] {"garbage", "", "null"}) {
            Path file = Files.writeString(file(), content);
            ProfilerConfig.load();
            assertTrue(Files.readString(file).contains("\"syncIntervalTicks\": 20"), content);
            assertEquals(8095, ProfilerConfig.get().webServerPort);
        }
    }
}
