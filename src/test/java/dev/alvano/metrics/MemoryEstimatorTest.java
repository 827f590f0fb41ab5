/*
 * Checks the per-entity RAM estimate and the byte formatting.
 */
package dev.alvano.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pokemon.PokemonEntity;

class MemoryEstimatorTest {
    @Test
    void estimateAddsTheCustomNameAndThePassengers() {
        PokemonEntity plain = new PokemonEntity("Pikachu", null);
        PokemonEntity named = new PokemonEntity("Eevee", "Sparky");
        // The named Eevee carries Pikachu as a passenger: 7168 plus 128 for the name plus 256 for
        // the passenger.
        named.method_5685().add(plain);
        assertEquals(7168, MemoryEstimator.estimateEntityRam(plain));
        assertEquals(7168 + 128 + 256, MemoryEstimator.estimateEntityRam(named));
        assertEquals(MemoryEstimator.BASE_ESTIMATE, MemoryEstimator.estimateEntityRam(null));
    }

    @Test
    void formatBytesAtEachUnitStep() {
        assertEquals("1023 B", MemoryEstimator.formatBytes(1023));
        // Built with String.format so the expected decimal separator follows the default locale.
        assertEquals(String.format("%.1f KB", 1.0), MemoryEstimator.formatBytes(1024));
        assertEquals(String.format("%.2f MB", 1.0), MemoryEstimator.formatBytes(1024 * 1024));
    }
}
