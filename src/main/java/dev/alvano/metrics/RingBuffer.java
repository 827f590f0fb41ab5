package dev.alvano.metrics;

import java.util.Arrays;

/**
 * Fixed-size circular buffer for storing recent metric samples.
 * Thread-safe for single-writer, multiple-reader access pattern.
 */
public class RingBuffer {
    private final double[] data;
    private final int capacity;
    private int head = 0;
    private int size = 0;

    /**
     * Capacity must be at least 1. With 0, the first push indexes an empty array and throws.
     */
    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.data = new double[capacity];
    }

    /**
     * Add a value to the buffer. If full, overwrites the oldest value.
     */
    public synchronized void push(double value) {
        data[head] = value;
        // Once the buffer is full, head points at the oldest value, which the next push
        // overwrites.
        head = (head + 1) % capacity;
        if (size < capacity) {
            size++;
        }
    }

    /**
     * Get a copy of all values in order from oldest to newest.
     */
    public synchronized double[] toArray() {
        double[] result = new double[size];
        if (size == 0)
            return result;

        // Adding capacity keeps the left operand non-negative, since Java's % can return a
        // negative result. For example, capacity 5, head 2 and size 4 give start 3, reading
        // indices 3, 4, 0, 1.
        int start = (head - size + capacity) % capacity;
        for (int i = 0; i < size; i++) {
            result[i] = data[(start + i) % capacity];
        }
        return result;
    }

    /**
     * Get the average of all values in the buffer.
     */
    public synchronized double average() {
        if (size == 0)
            return 0;
        double sum = 0;
        int start = (head - size + capacity) % capacity;
        for (int i = 0; i < size; i++) {
            sum += data[(start + i) % capacity];
        }
        return sum / size;
    }

    /**
     * Get the most recently pushed value.
     */
    public synchronized double latest() {
        if (size == 0)
            return 0;
        return data[(head - 1 + capacity) % capacity];
    }

    /**
     * Get the current number of values in the buffer.
     */
    public synchronized int size() {
        return size;
    }

    /**
     * Clear all values.
     */
    public synchronized void clear() {
        Arrays.fill(data, 0);
        head = 0;
        size = 0;
    }

    public int getCapacity() {
        return capacity;
    }
}
