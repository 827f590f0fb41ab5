// Stand-in for Minecraft's Screen: size, text renderer, buttons, render, click and scroll.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_4185> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Opening a screen: its size and text renderer are set, then its buttons are built anew. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client.field_1772;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_4185> T method_37063(T button) {
        children.add(button);
        return button;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4185 button : children) button.method_25394(context, mouseX, mouseY, delta);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_4185 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /**
     * Scrolling never reaches a child here, unlike Minecraft's Screen, which passes it to the
     * element under the mouse.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean method_25421() {
        return true;
    }
}
