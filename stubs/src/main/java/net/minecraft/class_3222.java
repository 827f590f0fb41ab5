// Stand-in for Minecraft's ServerPlayerEntity: a living entity on a connection.
package net.minecraft;

public class class_3222 extends class_1309 {
    public static final class_1299<class_3222> TYPE = new class_1299<>("player");
    public final class_2535 connection;

    public class_3222(class_2535 connection) {
        super(TYPE);
        this.connection = connection;
    }

    @Override
    public void method_5773() {
        super.method_5773();
    }
}
