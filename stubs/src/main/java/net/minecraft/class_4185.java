// Stand-in for Minecraft's ButtonWidget: a box with its label, pressed by a click inside it.
package net.minecraft;

/**
 * The button is drawn as flat fills with a lighter inner box on hover, unlike Minecraft's buttons,
 * which are drawn with sprites.
 */
public class class_4185 {
    private final class_2561 message;
    private final class_4241 onPress;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    private class_4185(class_2561 message, class_4241 onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFF8080A0 : 0xFF6F6F6F);
        context.method_25300(class_310.method_1551().field_1772, message.getString(), x + width / 2,
                y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /**
     * Any mouse button counts and no sound plays here, unlike Minecraft's ClickableWidget, which
     * takes only the left button, needs the widget active and visible, and plays a click.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onPress.onPress(this);
        return true;
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress, x, y, width, height);
        }
    }
}
