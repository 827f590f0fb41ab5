package dev.alvano;

import dev.alvano.client.ClientMetricsStore;
import dev.alvano.client.ProfilerHud;
import dev.alvano.client.ProfilerScreen;
import dev.alvano.network.MetricsPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AlvaNo - Client-side initializer.
 * Registers key bindings, HUD renderer and networking receivers.
 */
public class AlvaNoClient implements ClientModInitializer {
    
    /**
     * Same logger name as the server initializer, so both sides log under "AlvaNo".
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("AlvaNo");
    
    // Key bindings
    private static class_304 hudToggleKey;
    /**
     * Static so the tick listener below can read both bindings; both are assigned once in
     * onInitializeClient.
     */
    private static class_304 guiOpenKey;
    
    @Override
    public void onInitializeClient() {
        LOGGER.info("[AlvaNo] Initializing client...");
        
        // Register key bindings (default: F7 for HUD toggle, F8 for profiler GUI)
        hudToggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.alvano.toggle_hud",
                class_3675.class_307.field_1668,
                296,
                "category.alvano"
        ));
        
        guiOpenKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.alvano.open_gui",
                class_3675.class_307.field_1668,
                297,
                "category.alvano"
        ));
        
        // Register client packet receiver
        ClientPlayNetworking.registerGlobalReceiver(
            MetricsPayload.ID,
            (payload, context) -> {
                // Only the latest snapshot is kept, and each packet replaces the previous one.
                ClientMetricsStore.updateSnapshot(payload.snapshot());
            }
        );
        
        // Register HUD renderer
        HudRenderCallback.EVENT.register((drawContext, renderTickCounter) -> {
            ProfilerHud.render(drawContext);
        });
        
        // Register key input handler
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Toggle HUD on key press
            while (hudToggleKey.method_1436()) {
                // Each true result flips visibility, so an even number of presses in one tick
                // leaves the HUD unchanged.
                ProfilerHud.toggleVisible();
            }
            
            // Open GUI on key press
            while (guiOpenKey.method_1436()) {
                // A new ProfilerScreen is built for every press, so fields of an earlier instance
                // are not reused.
                class_310.method_1551().method_1507(new ProfilerScreen());
            }
        });
        
        LOGGER.info("[AlvaNo] Client initialized!");
    }
}
