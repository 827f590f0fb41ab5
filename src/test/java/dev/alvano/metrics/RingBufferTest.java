/*
 * Checks a ring buffer that has wrapped.
 */
package dev.alvano.metrics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RingBufferTest {
    @Test
    void wrappedBufferKeepsOrderAverageAndLatest() {
        RingBuffer buffer = new RingBuffer(3);
        // Capacity 3 after pushing 1 to 5 keeps 3, 4, 5, oldest first; average 4, latest 5.
        for (int i = 1; i <= 5; i++) buffer.push(i);
        assertArrayEquals(new double[] {3, 4, 5}, buffer.toArray());
        assertEquals(4, buffer.average());
        assertEquals(5, buffer.latest());
    }
}
