// Stand-in for Minecraft's Entity: id, UUID, type, custom name, passengers and a position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final class_1299<?> type;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_2561 customName;
    protected double x;
    protected double z;
    /** Set when the entity moved, cleared by the server once it sent the entity's packets. */
    public boolean velocityDirty;

    protected class_1297(class_1299<?> type) {
        this.type = type;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public boolean method_16914() {
        return customName != null;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public List<class_1297> method_5685() {
        return passengers;
    }

    public void method_5773() {
    }
}
