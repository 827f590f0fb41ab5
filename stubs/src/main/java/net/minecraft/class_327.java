// Stand-in for Minecraft's TextRenderer: a Java2D font 9 px high.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Widths come from Java2D metrics of a sans-serif font, so they differ from Minecraft's glyph
 * widths.
 */
public class class_327 {
    public final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
            .getFontMetrics(font);

    public int method_1727(String text) {
        return metrics.stringWidth(text);
    }

    public int ascent() {
        return metrics.getAscent();
    }
}
