/*
 * Draws a four-tab profiler view over a metrics snapshot read from ClientMetricsStore. The
 * snapshot is fetched again on every render call, and one of four renderers draws it according to
 * currentTab. Each of the four tab buttons added in method_25426 sets currentTab and resets
 * scrollOffset to zero. scrollOffset is shared by the scroll handler, which moves it with a loose
 * bound, and renderEntities, which clamps it to the rows that fit and stores the result. A null
 * snapshot shows a waiting message and no tab content. Layout is computed from the screen size on
 * each frame, so nothing about sizes is cached between frames.
 */
package dev.alvano.client;

import dev.alvano.metrics.MetricsSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ProfilerScreen extends class_437 {
    private enum Tab { OVERVIEW, ENTITIES, SPAWNING, NETWORK }
    /**
     * Read once per render call to choose the renderer, and written only by the button lambdas. It
     * starts on the overview.
     */
    private Tab currentTab = Tab.OVERVIEW;
    /**
     * Used only by the entities tab and by the scroll handler.
     */
    private int scrollOffset = 0;

    /**
     * The colours are packed as 0xAARRGGBB ints with alpha in the top byte. renderGraph relies on
     * that layout when it swaps the alpha byte for its fill colour.
     */
    private static final int BG = 0xCC0A0A12;
    private static final int PANEL_BG = 0xCC151520;
    private static final int BORDER = 0xFF2A2A3A;
    private static final int ACTIVE_TAB = 0xFF3A3A5A;
    private static final int INACTIVE_TAB = 0xFF1A1A2A;
    private static final int TITLE_COLOR = 0xFF55FFFF; // aqua
    private static final int LABEL = 0xFFAAAAAA;
    private static final int VALUE_WHITE = 0xFFFFFFFF;
    private static final int GOOD = 0xFF55FF55; // green
    private static final int WARN = 0xFFFFFF55; // yellow
    private static final int BAD = 0xFFFF5555;  // red
    private static final int GRAPH_BG = 0xFF0D0D1A;
    private static final int GRAPH_LINE = 0xFF55FFFF;
    private static final int GRAPH_LINE2 = 0xFFFF55FF;
    private static final int GRAPH_FILL = 0x3355FFFF;
    private static final int GRID = 0xFF1A1A2A;
    private static final int ROW_ALT = 0x15FFFFFF;

    public ProfilerScreen() {
        super(class_2561.method_43470("AlvaNo"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The four buttons are centred as one 320-pixel strip. A width of 400 gives startX = (400
        // - 320) / 2 = 40. Below 320 the value goes negative and the strip starts off the left
        // edge.
        int tabWidth = 80;
        int tabY = 25;
        int startX = (this.field_22789 - tabWidth * 4) / 2;

        // Each lambda also zeroes scrollOffset, so switching tabs always reopens the entity list
        // at its first row.
        method_37063(class_4185.method_46430(class_2561.method_43470("Overview"), b -> { currentTab = Tab.OVERVIEW; scrollOffset = 0; })
                .method_46434(startX, tabY, tabWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Entities"), b -> { currentTab = Tab.ENTITIES; scrollOffset = 0; })
                .method_46434(startX + tabWidth, tabY, tabWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Spawning"), b -> { currentTab = Tab.SPAWNING; scrollOffset = 0; })
                .method_46434(startX + tabWidth * 2, tabY, tabWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Network"), b -> { currentTab = Tab.NETWORK; scrollOffset = 0; })
                .method_46434(startX + tabWidth * 3, tabY, tabWidth, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Dark background
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, BG);

        // Title
        ctx.method_25300(this.field_22793, "AlvaNo", this.field_22789 / 2, 10, TITLE_COLOR);

        // The background and title are issued before this call and the panel after it. Changing
        // that order changes which layer covers which.
        super.method_25394(ctx, mouseX, mouseY, delta);

        int contentX = 20;
        int contentY = 50;
        // The panel keeps 20-pixel side margins and runs from y = 50 to height - 10. That leaves
        // room above it for the title at y = 10 and the tab row at y = 25 to 45.
        int contentW = this.field_22789 - 40;
        int contentH = this.field_22790 - 60;

        // Content panel
        ctx.method_25294(contentX, contentY, contentX + contentW, contentY + contentH, PANEL_BG);
        // Border
        drawBorder(ctx, contentX, contentY, contentX + contentW, contentY + contentH, BORDER);

        // Fetched per frame and never kept in a field. While it is null, the panel is drawn with
        // only the waiting text and the tab content is skipped.
        MetricsSnapshot snapshot = ClientMetricsStore.getSnapshot();
        if (snapshot == null) {
            ctx.method_25300(this.field_22793, "Waiting for profiling data...",
                    this.field_22789 / 2, this.field_22790 / 2, LABEL);
            return;
        }

        // The inner area is inset 10 pixels on every side, so each renderer gets a width and
        // height 20 smaller than the panel.
        int innerX = contentX + 10;
        int innerY = contentY + 10;
        int innerW = contentW - 20;
        int innerH = contentH - 20;

        switch (currentTab) {
            case OVERVIEW -> renderOverview(ctx, innerX, innerY, innerW, innerH, snapshot);
            case ENTITIES -> renderEntities(ctx, innerX, innerY, innerW, innerH, snapshot);
            case SPAWNING -> renderSpawning(ctx, innerX, innerY, innerW, innerH, snapshot);
            case NETWORK -> renderNetwork(ctx, innerX, innerY, innerW, innerH, snapshot);
        }
    }

    private void renderOverview(class_332 ctx, int x, int y, int w, int h, MetricsSnapshot s) {
        // Row 1: Stat cards
        int cardW = (w - 15) / 3;
        // cardW leaves two 5-pixel gaps between three cards, plus 5 pixels of slack. For w = 360,
        // cardW = 115 and the cards start at x, x + 120 and x + 240, with the last ending at x +
        // 355.
        int cardH = 50;

        drawCard(ctx, x, y, cardW, cardH, "Pokemon Active", String.valueOf(s.pokemonCount()), VALUE_WHITE);
        drawCard(ctx, x + cardW + 5, y, cardW, cardH, "Avg Tick Time",
                String.format("%.3f ms", s.avgTickTimeMs()), getTickColor(s.avgTickTimeMs()));
        drawCard(ctx, x + (cardW + 5) * 2, y, cardW, cardH, "Max Tick Time",
                String.format("%.3f ms", s.maxTickTimeMs()), getTickColor(s.maxTickTimeMs()));

        y += cardH + 10;

        // Row 2
        drawCard(ctx, x, y, cardW, cardH, "Spawn Calc",
                String.format("%.3f ms", s.avgSpawnCalcTimeMs()), VALUE_WHITE);
        drawCard(ctx, x + cardW + 5, y, cardW, cardH, "Packets/sec",
                String.valueOf(s.totalPacketsPerSec()), VALUE_WHITE);
        drawCard(ctx, x + (cardW + 5) * 2, y, cardW, cardH, "Est. RAM",
                formatRam(s.estimatedRamBytes()), getRamColor(s.estimatedRamBytes()));

        y += cardH + 15;

        // Tick time graph
        ctx.method_51433(this.field_22793, "Tick Time History (ms)", x, y, LABEL, false);
        y += 12;
        // This is h - 149 with cardH at 50, clamped to 60..120, so h = 300 gives 151 and then 120.
        int graphH = h - (12 + cardH * 2 + 25 + 12);
        graphH = Math.min(Math.max(graphH, 60), 120);
        // The graph height is clamped to between 60 and 120. Because the minimum wins on small
        // screens, the graph can run past the bottom of the panel when h is under 209.
        renderGraph(ctx, x, y, w, graphH, s.tickTimeHistory(), GRAPH_LINE, "ms");
    }

    private void renderEntities(class_332 ctx, int x, int y, int w, int h, MetricsSnapshot s) {
        ctx.method_51433(this.field_22793,
                String.format("Pokemon Entities: %d (sorted by tick time)", s.pokemonCount()), x, y, TITLE_COLOR, false);
        y += 15;

        // Header row
        ctx.method_25294(x, y, x + w, y + 14, 0xFF1A1A3A);
        ctx.method_51433(this.field_22793, "Species", x + 5, y + 3, LABEL, false);
        ctx.method_51433(this.field_22793, "Tick (ms)", x + w / 3, y + 3, LABEL, false);
        ctx.method_51433(this.field_22793, "Pkts/s", x + w / 3 * 2, y + 3, LABEL, false);
        ctx.method_51433(this.field_22793, "RAM", x + w - 60, y + 3, LABEL, false);
        y += 16;

        // Copies the map entries into a list so they can be sorted without touching the snapshot's
        // map.
        List<Map.Entry<String, MetricsSnapshot.EntityInfo>> entities = new ArrayList<>(s.topEntities().entrySet());
        // Negating the key sorts from slowest to fastest tick time. List.sort is stable, so equal
        // times keep the map's iteration order.
        entities.sort(Comparator.comparingDouble(e -> -e.getValue().tickTimeMs()));

        // The title and header take 31 pixels and each row takes 13, so h = 300 gives (300 - 35) /
        // 13 = 20 rows.
        int visibleRows = (h - 35) / 13;
        // Caps the first row so the last page is full. With 30 entities, 20 visible rows and
        // scrollOffset 25, startIdx becomes min(25, 10) = 10. With no more entities than fit, it
        // is always 0.
        int startIdx = Math.min(scrollOffset, Math.max(0, entities.size() - visibleRows));
        // Writes the clamp back so the next wheel step starts from the shown position rather than
        // the scroll handler's looser bound.
        scrollOffset = startIdx;

        for (int i = startIdx; i < Math.min(startIdx + visibleRows, entities.size()); i++) {
            Map.Entry<String, MetricsSnapshot.EntityInfo> entry = entities.get(i);
            MetricsSnapshot.EntityInfo info = entry.getValue();

            // Stripes are counted from the first visible row, so the row pattern stays fixed while
            // the list scrolls.
            if ((i - startIdx) % 2 == 1) {
                ctx.method_25294(x, y, x + w, y + 13, ROW_ALT);
            }

            ctx.method_51433(this.field_22793, truncate(info.species(), 20), x + 5, y + 2, VALUE_WHITE, false);
            ctx.method_51433(this.field_22793, String.format("%.3f", info.tickTimeMs()),
                    x + w / 3, y + 2, getTickColor(info.tickTimeMs()), false);
            ctx.method_51433(this.field_22793, String.valueOf(info.packetsPerSec()),
                    x + w / 3 * 2, y + 2, VALUE_WHITE, false);
            // ramBytes is shown in kilobytes with one decimal regardless of size, so 3072 bytes
            // prints as 3.0KB.
            ctx.method_51433(this.field_22793, String.format("%.1fKB", info.ramBytes() / 1024.0),
                    x + w - 60, y + 2, VALUE_WHITE, false);
            y += 13;
        }

        // When the list is empty the loop leaves y just under the header, so the message sits 20
        // pixels below it.
        if (entities.isEmpty()) {
            ctx.method_25300(this.field_22793, "No Pokemon entities found",
                    x + w / 2, y + 20, LABEL);
        }
    }

    private void renderSpawning(class_332 ctx, int x, int y, int w, int h, MetricsSnapshot s) {
        ctx.method_51433(this.field_22793, "Spawn Calculation Profiling", x, y, TITLE_COLOR, false);
        y += 15;

        ctx.method_51433(this.field_22793, "Latest Spawn Calc: ", x, y, LABEL, false);
        ctx.method_51433(this.field_22793, String.format("%.3f ms", s.spawnCalcTimeMs()), x + 130, y, VALUE_WHITE, false);
        y += 12;

        ctx.method_51433(this.field_22793, "Average Spawn Calc: ", x, y, LABEL, false);
        ctx.method_51433(this.field_22793, String.format("%.3f ms", s.avgSpawnCalcTimeMs()), x + 130, y, VALUE_WHITE, false);
        y += 12;

        ctx.method_51433(this.field_22793, "Pokemon Count: ", x, y, LABEL, false);
        ctx.method_51433(this.field_22793, String.valueOf(s.pokemonCount()), x + 130, y, VALUE_WHITE, false);
        y += 20;

        ctx.method_51433(this.field_22793, "Spawn Calculation Time History (ms)", x, y, LABEL, false);
        y += 12;

        // Capped at 120 but, unlike the overview graph, given no minimum. This graph therefore
        // shrinks with h.
        int graphH = Math.min(h - 80, 120);
        renderGraph(ctx, x, y, w, graphH, s.spawnTimeHistory(), GRAPH_LINE2, "ms");
    }

    private void renderNetwork(class_332 ctx, int x, int y, int w, int h, MetricsSnapshot s) {
        ctx.method_51433(this.field_22793, "Network Profiling", x, y, TITLE_COLOR, false);
        y += 15;

        ctx.method_51433(this.field_22793, "Total Packets/sec: ", x, y, LABEL, false);
        ctx.method_51433(this.field_22793, String.valueOf(s.totalPacketsPerSec()), x + 130, y, VALUE_WHITE, false);
        y += 12;

        ctx.method_51433(this.field_22793, "Avg Pkts/Entity/s: ", x, y, LABEL, false);
        ctx.method_51433(this.field_22793, String.format("%.2f", s.avgPacketsPerEntityPerSec()), x + 130, y, VALUE_WHITE, false);
        y += 12;

        ctx.method_51433(this.field_22793, "Pokemon Count: ", x, y, LABEL, false);
        ctx.method_51433(this.field_22793, String.valueOf(s.pokemonCount()), x + 130, y, VALUE_WHITE, false);
        y += 12;

        // Rough estimate assuming 64 bytes per packet
        long estimatedBandwidth = s.totalPacketsPerSec() * 64L;
        ctx.method_51433(this.field_22793, "Est. Bandwidth: ", x, y, LABEL, false);
        ctx.method_51433(this.field_22793, formatRam(estimatedBandwidth) + "/s", x + 130, y, VALUE_WHITE, false);
        y += 20;

        ctx.method_51433(this.field_22793, "Top Entities by Packet Rate", x, y, LABEL, false);
        y += 14;

        ctx.method_25294(x, y, x + w, y + 14, 0xFF1A1A3A);
        ctx.method_51433(this.field_22793, "Species", x + 5, y + 3, LABEL, false);
        ctx.method_51433(this.field_22793, "Packets/sec", x + w / 2, y + 3, LABEL, false);
        y += 16;

        List<Map.Entry<String, MetricsSnapshot.EntityInfo>> entities = new ArrayList<>(s.topEntities().entrySet());
        // Sorts by descending packet rate. Unlike the entities tab, this list ignores scrollOffset
        // and always starts at the top entry.
        entities.sort(Comparator.comparingInt(e -> -e.getValue().packetsPerSec()));

        // Rows that fit below the stats block, 100 pixels in all. h = 300 gives 15 rows. For h
        // under 113 the count is zero or negative, and no rows are drawn.
        int rows = Math.min(entities.size(), (h - 100) / 13);
        for (int i = 0; i < rows; i++) {
            MetricsSnapshot.EntityInfo info = entities.get(i).getValue();
            if (i % 2 == 1) {
                ctx.method_25294(x, y, x + w, y + 13, ROW_ALT);
            }
            ctx.method_51433(this.field_22793, truncate(info.species(), 25), x + 5, y + 2, VALUE_WHITE, false);
            ctx.method_51433(this.field_22793, String.valueOf(info.packetsPerSec()), x + w / 2, y + 2, VALUE_WHITE, false);
            y += 13;
        }
    }

    /**
     * Scales every sample against the largest one and draws at most one sample per inner pixel
     * column. The newest samples are taken from the end of the array.
     */
    private void renderGraph(class_332 ctx, int x, int y, int w, int h, double[] data, int lineColor, String unit) {
        ctx.method_25294(x, y, x + w, y + h, GRAPH_BG);
        drawBorder(ctx, x, y, x + w, y + h, BORDER);

        // Grid lines
        for (int i = 1; i < 4; i++) {
            int gy = y + h * i / 4;
            ctx.method_25294(x + 1, gy, x + w - 1, gy + 1, GRID);
        }

        // A line needs two points. A null or single-sample array gets the frame, the grid and a
        // message instead.
        if (data == null || data.length < 2) {
            ctx.method_25300(this.field_22793, "No data yet",
                    x + w / 2, y + h / 2 - 4, LABEL);
            return;
        }

        // Starting at 0.1 keeps the divisor positive. An all-zero series therefore draws flat
        // along the bottom, and the top label reads 0.1.
        double maxVal = 0.1;
        for (double v : data) if (v > maxVal) maxVal = v;

        int dataLen = data.length;
        // Keeps only the last w - 2 samples. With 500 samples and w = 302, points is 300, offset
        // is 200, and samples 200 to 499 are drawn.
        int points = Math.min(dataLen, w - 2);
        int offset = Math.max(0, dataLen - points);

        // Draw filled area + line
        for (int i = 0; i < points - 1; i++) {
            double v1 = data[offset + i] / maxVal;
            double v2 = data[offset + i + 1] / maxVal;

            // Spreads the points across w - 2 pixels. When points equals w - 2, each step is
            // exactly one pixel. With fewer points, the integer division makes the steps wider and
            // slightly uneven.
            int x1 = x + 1 + i * (w - 2) / points;
            int x2 = x + 1 + (i + 1) * (w - 2) / points;
            // A scaled value v in 0..1 maps into h - 4 pixels above the bottom row. v = 1 lands at
            // y + 3 and v = 0 at y + h - 1.
            int y1 = y + h - 1 - (int) (v1 * (h - 4));
            int y2 = y + h - 1 - (int) (v2 * (h - 4));

            // Fill below line
            int fillColor = (lineColor & 0x00FFFFFF) | 0x22000000;
            // Each segment's fill reaches from the higher of its two endpoints down to the bottom
            // edge.
            ctx.method_25294(x1, Math.min(y1, y2), x2, y + h - 1, fillColor);

            // Line
            ctx.method_25294(x1, Math.min(y1, y2), x2, Math.max(y1, y2) + 1, lineColor);
        }

        // Max label
        ctx.method_51433(this.field_22793, String.format("%.1f%s", maxVal, unit),
                x + 3, y + 2, 0x88FFFFFF, false);
        // The bottom label is always zero because the scale starts at zero, not at the smallest
        // sample.
        ctx.method_51433(this.field_22793, "0" + unit,
                x + 3, y + h - 10, 0x88FFFFFF, false);
    }

    private void drawCard(class_332 ctx, int x, int y, int w, int h, String label, String value, int valueColor) {
        ctx.method_25294(x, y, x + w, y + h, GRID);
        drawBorder(ctx, x, y, x + w, y + h, BORDER);
        ctx.method_51433(this.field_22793, label, x + 5, y + 5, LABEL, false);
        ctx.method_51433(this.field_22793, value, x + 5, y + 20, valueColor, true);
    }

    /**
     * All four strips are one pixel thick and lie inside the given rectangle. Their corners
     * overlap.
     */
    private void drawBorder(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        ctx.method_25294(x1, y1, x2, y1 + 1, color); // top
        ctx.method_25294(x1, y2 - 1, x2, y2, color); // bottom
        ctx.method_25294(x1, y1, x1 + 1, y2, color); // left
        ctx.method_25294(x2 - 1, y1, x2, y2, color); // right
    }

    /**
     * Keeps max - 2 characters plus "..", so the result is never longer than max. A 25-character
     * species with max 20 becomes 18 characters plus "..". s must not be null, and max must be at
     * least 2.
     */
    private String truncate(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max - 2) + "..";
    }

    /**
     * Below 0.5 ms is green, 0.5 up to 2.0 ms is yellow, and 2.0 ms and above is red.
     */
    private int getTickColor(double ms) {
        if (ms < 0.5) return GOOD;
        if (ms < 2.0) return WARN;
        return BAD;
    }

    private int getRamColor(long bytes) {
        // Integer division rounds down to whole megabytes, so 52,428,799 bytes counts as 49 MB and
        // still returns GOOD.
        long mb = bytes / (1024 * 1024);
        if (mb < 50) return GOOD;
        if (mb < 200) return WARN;
        return BAD;
    }

    /**
     * 1536 gives "1.5 KB" and 1,048,576 gives "1.00 MB". Negative values fall into the byte
     * branch.
     */
    private String formatRam(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.2f MB", bytes / (1024.0 * 1024.0));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        MetricsSnapshot s = ClientMetricsStore.getSnapshot();
        // The upper bound is entity count minus one and ignores how many rows fit. renderEntities
        // applies the tighter clamp and keeps it. The (int) cast truncates, so a wheel delta of
        // 0.5 does not move the list. A positive delta moves toward the top.
        int maxScroll = s != null ? Math.max(0, s.topEntities().size() - 1) : 0;
        scrollOffset = Math.max(0, Math.min(scrollOffset - (int) verticalAmount, maxScroll));
        // Returns true on every wheel event, even when no snapshot exists or the entities tab is
        // not shown.
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
