// Stand-in for Minecraft's EntityTrackerUpdateS2CPacket, reduced to the entity id it carries.
package net.minecraft;

public record class_2739(int comp_1127) implements class_2596<Object> {
}
