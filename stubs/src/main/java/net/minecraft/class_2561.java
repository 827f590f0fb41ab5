// Stand-in for Minecraft's Text.
package net.minecraft;

/**
 * Text here is a plain string, because class_5250 drops styles, unlike Minecraft's MutableText.
 */
public interface class_2561 {
    String getString();

    static class_5250 method_43473() {
        return new class_5250("");
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }
}
