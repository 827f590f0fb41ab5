// Stand-in for Minecraft's EntityAnimationS2CPacket, reduced to the entity id it carries.
package net.minecraft;

public class class_2616 implements class_2596<Object> {
    private final int id;

    public class_2616(class_1297 entity) {
        this.id = entity.method_5628();
    }

    public int method_11269() {
        return id;
    }
}
