// Stand-in for Minecraft's ClientConnection. The stand-in has no wire: a sent packet goes no further.
package net.minecraft;

public class class_2535 {
    public void method_10743(class_2596<?> packet) {
    }
}
