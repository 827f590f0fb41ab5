// Stand-in for Minecraft's RenderTickCounter; nothing here reads it.
package net.minecraft;

public interface class_9779 {
}
