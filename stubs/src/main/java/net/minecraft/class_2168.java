// Stand-in for Minecraft's ServerCommandSource: a name, a permission level, and feedback printed
// to the console with the name of who got it.
package net.minecraft;

import java.util.function.Supplier;

public class class_2168 {
    private final String name;
    private final int level;

    public class_2168(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String method_9214() {
        return name;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        System.out.println("[" + name + "] " + feedback.get().getString());
    }
}
