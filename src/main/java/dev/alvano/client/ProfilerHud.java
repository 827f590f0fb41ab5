/*
 * Draws a metrics panel near the top-right corner of the screen, but only while visibility is
 * toggled on. Each render call reads the latest snapshot from ClientMetricsStore. If there is no
 * snapshot yet, it draws a short placeholder box. Otherwise it stacks a title, six label/value
 * rows and a tick-time sparkline, moving y down one line height per row.
 */
package dev.alvano.client;

import dev.alvano.metrics.MetricsSnapshot;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * In-game HUD overlay for AlvaNo.
 * Renders metrics like tick time, Pokémon count, etc.
 */
public final class ProfilerHud {
    
    private ProfilerHud() {}
    
    private static boolean visible = false;
    private static final int PADDING = 6;
    private static final int LINE_HEIGHT = 11;
    private static final int BG_COLOR = 0xAA000000;
    private static final int TITLE_COLOR = 0xFF55FFFF;
    private static final int LABEL_COLOR = 0xFFAAAAAA;
    private static final int VALUE_COLOR = 0xFFFFFFFF;
    private static final int GOOD_COLOR = 0xFF55FF55;
    private static final int WARN_COLOR = 0xFFFFFF55;
    private static final int BAD_COLOR = 0xFFFF5555;
    private static final int GRAPH_BG = 0x66000000;
    private static final int GRAPH_LINE = 0xFF55FFFF;
    private static final int GRAPH_FILL = 0x33_55FFFF;
    
    public static void toggleVisible() {
        visible = !visible;
    }
    
    public static boolean isVisible() {
        return visible;
    }
    
    public static void render(class_332 ctx) {
        if (!visible) return;
        
        MetricsSnapshot data = ClientMetricsStore.getSnapshot();
        if (data == null) {
            renderNoData(ctx);
            return;
        }
        
        class_310 mc = class_310.method_1551();
        class_327 tr = mc.field_1772;
        
        int screenW = mc.method_22683().method_4486();
        
        // The panel is 180 px wide and sits 8 px from the right edge; on a 400 px-wide screen, x =
        // 400 - 188 = 212.
        int x = screenW - 180 - 8;
        int y = 8;
        int w = 180;
        int numLines = 8;
        int graphH = 30;
        // Eight text lines are counted: the title, six value rows and the history label. That
        // gives 12 + 88 + 30 + 4 = 134 px.
        int h = PADDING * 2 + numLines * LINE_HEIGHT + graphH + 4;
        
        ctx.method_25294(x - PADDING, y - PADDING, x + w + PADDING, y + h, BG_COLOR);
        drawBorder(ctx, x - PADDING, y - PADDING, x + w + PADDING, y + h, 0xFF333333);
        
        ctx.method_51433(tr, "AlvaNo", x, y, TITLE_COLOR, true);
        y += LINE_HEIGHT;
        
        ctx.method_25294(x, y, x + w, y + 1, 0xFF444444);
        y += 4;
        
        ctx.method_51433(tr, "Pokemon: ", x, y, LABEL_COLOR, false);
        ctx.method_51433(tr, String.valueOf(data.pokemonCount()), x + 65, y, VALUE_COLOR, false);
        y += LINE_HEIGHT;
        
        ctx.method_51433(tr, "Avg Tick: ", x, y, LABEL_COLOR, false);
        String tickStr = String.format("%.3f ms", data.avgTickTimeMs());
        ctx.method_51433(tr, tickStr, x + 65, y, getTickColor(data.avgTickTimeMs()), false);
        y += LINE_HEIGHT;
        
        ctx.method_51433(tr, "Max Tick: ", x, y, LABEL_COLOR, false);
        String maxTickStr = String.format("%.3f ms", data.maxTickTimeMs());
        ctx.method_51433(tr, maxTickStr, x + 65, y, getTickColor(data.maxTickTimeMs()), false);
        y += LINE_HEIGHT;
        
        ctx.method_51433(tr, "Spawn: ", x, y, LABEL_COLOR, false);
        String spawnStr = String.format("%.3f ms", data.avgSpawnCalcTimeMs());
        ctx.method_51433(tr, spawnStr, x + 65, y, VALUE_COLOR, false);
        y += LINE_HEIGHT;
        
        ctx.method_51433(tr, "Packets: ", x, y, LABEL_COLOR, false);
        ctx.method_51433(tr, data.totalPacketsPerSec() + "/s", x + 65, y, VALUE_COLOR, false);
        y += LINE_HEIGHT;
        
        ctx.method_51433(tr, "Est. RAM: ", x, y, LABEL_COLOR, false);
        String ramStr = formatRam(data.estimatedRamBytes());
        ctx.method_51433(tr, ramStr, x + 65, y, VALUE_COLOR, false);
        y += LINE_HEIGHT;
        
        ctx.method_25294(x, y, x + w, y + 1, 0xFF444444);
        y += 3;
        
        ctx.method_51433(tr, "Tick Time History", x, y, 0xFF888888, false);
        y += LINE_HEIGHT;
        
        renderSparkline(ctx, x, y, w, graphH, data.tickTimeHistory());
    }
    
    private static void renderNoData(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        class_327 tr = mc.field_1772;
        int screenW = mc.method_22683().method_4486();
        int x = screenW - 180 - 8;
        int y = 8;
        
        ctx.method_25294(x - PADDING, y - PADDING, x + 180 + PADDING, y + 22 + PADDING, BG_COLOR);
        ctx.method_51433(tr, "AlvaNo", x, y, TITLE_COLOR, true);
        y += LINE_HEIGHT;
        ctx.method_51433(tr, "Waiting for data...", x, y, 0xFF888888, false);
    }
    
    private static void renderSparkline(class_332 ctx, int x, int y, int w, int h, double[] history) {
        if (history == null || history.length == 0) return;
        
        ctx.method_25294(x, y, x + w, y + h, GRAPH_BG);
        
        // Starting at 0.1 instead of zero keeps the divisor positive, so an all-zero history plots
        // along the bottom. The maximum is taken over the whole history, not just the plotted
        // window.
        double maxVal = 0.1;
        for (double v : history) if (v > maxVal) maxVal = v;
        
        int len = history.length;
        // At most one entry per pixel is plotted, taking the newest ones: a 250-entry history on a
        // 180 px graph uses entries 70 through 249.
        int points = Math.min(len, w);
        int startIdx = Math.max(0, len - points);
        
        for (int i = 0; i < points - 1; i++) {
            double val1 = history[startIdx + i];
            double val2 = history[startIdx + i + 1];
            
            double ratio1 = val1 / maxVal;
            double ratio2 = val2 / maxVal;
            
            // Integer division spreads the points across the width, so a short history is
            // stretched; 10 points on 180 px step 18 px apart.
            int px1 = x + (i * w / points);
            int px2 = x + ((i + 1) * w / points);
            // Values are scaled into h - 2 pixels measured up from one pixel above the bottom, so
            // the maximum lands at y + 1 and zero at y + h - 1.
            int py1 = y + h - (int)(ratio1 * (h - 2)) - 1;
            int py2 = y + h - (int)(ratio2 * (h - 2)) - 1;
            
            ctx.method_25294(px1, py1, px2, y + h, GRAPH_FILL);
            // This bar spans both endpoints' heights so that steep jumps between neighbouring
            // points stay visually connected.
            ctx.method_25294(px1, Math.min(py1, py2), px2, Math.max(py1, py2) + 1, GRAPH_LINE);
        }
        
        class_310 mc = class_310.method_1551();
        String maxLabel = String.format("%.1fms", maxVal);
        ctx.method_51433(mc.field_1772, maxLabel, x + 2, y + 1, 0x88FFFFFF, false);
    }
    
    /**
     * Four one-pixel strips run along the inside of the rectangle's edges, all in the same color.
     */
    private static void drawBorder(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        ctx.method_25294(x1, y1, x2, y1 + 1, color);
        ctx.method_25294(x1, y2 - 1, x2, y2, color);
        ctx.method_25294(x1, y1, x1 + 1, y2, color);
        ctx.method_25294(x2 - 1, y1, x2, y2, color);
    }
    
    /**
     * Below 0.5 ms counts as good, from 0.5 up to below 2.0 ms as a warning, and 2.0 ms or more as
     * bad; 1.2 ms gets the warning color.
     */
    private static int getTickColor(double ms) {
        if (ms < 0.5) return GOOD_COLOR;
        if (ms < 2.0) return WARN_COLOR;
        return BAD_COLOR;
    }
    
    /**
     * Uses 1024-based steps: 1536 bytes shows as "1.5 KB", and 3,145,728 bytes as "3.00 MB".
     */
    private static String formatRam(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024L * 1024) return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.2f MB", bytes / (1024.0 * 1024.0));
    }
}
