// Stand-in for Minecraft's LivingEntity: each tick it takes a small random step.
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public abstract class class_1309 extends class_1297 {
    protected class_1309(class_1299<?> type) {
        super(type);
    }

    @Override
    public void method_5773() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        x += random.nextBoolean() ? 0.1 : -0.1;
        z += random.nextDouble(-0.1, 0.1);
        velocityDirty = true;
    }
}
