// Stand-in for Minecraft's EntityVelocityUpdateS2CPacket, reduced to the entity id it carries.
package net.minecraft;

public class class_2743 implements class_2596<Object> {
    private final int id;

    public class_2743(class_1297 entity) {
        this.id = entity.method_5628();
    }

    public int method_11818() {
        return id;
    }
}
