// Stand-in for Minecraft's DrawContext: paints fills (ARGB) and text into an image with Java2D,
// and keeps the drawn strings in order.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * No matrix stack, scissor or GUI scale is kept, so fills and text land at raw pixel coordinates,
 * unlike Minecraft's DrawContext, which transforms them.
 */
public class class_332 {
    private final Graphics2D graphics;
    public final List<String> texts = new ArrayList<>();

    public class_332(BufferedImage image) {
        this.graphics = image.createGraphics();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        graphics.setFont(textRenderer.font);
        if (shadow) {
            graphics.setColor(new Color((color & 0xFF000000) | (color & 0xFCFCFC) >> 2, true));
            graphics.drawString(text, x + 1, y + 1 + textRenderer.ascent());
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + textRenderer.ascent());
        return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }
}
