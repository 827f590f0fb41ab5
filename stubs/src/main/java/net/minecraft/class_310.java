// Stand-in for Minecraft's MinecraftClient: a window of 854 x 480, the text renderer, the key
// bindings, the open screen, the client tick and the drawing of a frame.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 {
    private static class_310 instance;
    public final class_327 field_1772 = new class_327();
    public final List<class_304> keyBindings = new ArrayList<>();
    public class_437 field_1755;
    private final class_1041 window = new class_1041(854, 480);
    private final List<Integer> pressedKeys = new ArrayList<>();
    private int mouseX;
    private int mouseY;

    public static class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Closes the open screen, if any, and opens the given one at the window's size. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** A key press, taken by the next client tick: Escape closes the screen, other keys go to the bindings. */
    public void pressKey(int keyCode) {
        pressedKeys.add(keyCode);
    }

    public void tick() {
        for (int keyCode : pressedKeys) {
            if (keyCode == 256) method_1507(null);
            else keyBindings.forEach(binding -> binding.press(keyCode));
        }
        pressedKeys.clear();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (field_1755 != null) field_1755.method_25402(x, y, 0);
    }

    public void scroll(double amount) {
        if (field_1755 != null) field_1755.method_25401(mouseX, mouseY, 0, amount);
    }

    /** Draws a frame, the HUD then the open screen, saves it as PNG and returns the strings drawn. */
    public List<String> render(Path file) throws IOException {
        BufferedImage image = new BufferedImage(window.method_4486(), window.method_4502(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        context.method_25294(0, 0, image.getWidth(), image.getHeight(), 0xFF6F9FD8);
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779() {});
        if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, 0);
        ImageIO.write(image, "png", file.toFile());
        return context.texts;
    }

    /** The English name of a translation key, from assets/<namespace>/lang/en_us.json. */
    public String translate(String key) throws IOException {
        String[] parts = key.split("\\.");
        try (InputStream in = class_310.class.getClassLoader()
                .getResourceAsStream("assets/" + (parts.length > 1 ? parts[1] : "minecraft") + "/lang/en_us.json")) {
            if (in == null) return key;
            JsonObject lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return lang.has(key) ? lang.get(key).getAsString() : key;
        }
    }
}
