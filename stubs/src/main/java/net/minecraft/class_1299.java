// Stand-in for Minecraft's EntityType: its registry path is the untranslated name.
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final String name;

    public class_1299(String name) {
        this.name = name;
    }

    public String method_35050() {
        return name;
    }
}
