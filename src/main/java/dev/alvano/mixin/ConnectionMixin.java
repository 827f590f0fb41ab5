package dev.alvano.mixin;

import dev.alvano.metrics.MetricsEngine;

import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2616;
import net.minecraft.class_2739;
import net.minecraft.class_2743;
import net.minecraft.class_2777;
import net.minecraft.class_2781;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts outbound packet sends from the connection.
 * Reports packets that carry a recognizable entity ID to the metrics engine.
 */
@Mixin(class_2535.class)
public abstract class ConnectionMixin {

    /**
     * Runs at HEAD for every outbound packet, so extraction is kept to type checks. A packet is
     * counted before the send itself executes.
     */
    @Inject(method = "send(Lnet/minecraft/network/packet/Packet;)V", at = @At("HEAD"))
    private void onPacketSend(class_2596<?> packet, CallbackInfo ci) {
        int entityId = extractEntityId(packet);
        if (entityId >= 0) {
            MetricsEngine.getInstance().onPacketSent(entityId);
        }
    }

    /**
     * Try to extract an entity ID from common entity-related packet types.
     * Returns -1 if the packet doesn't have a recognizable entity ID.
     */
    private static int extractEntityId(class_2596<?> packet) {
        // The first matching type wins, and each branch returns that packet's entity ID.
        if (packet instanceof class_2777 positionPacket) {
            return positionPacket.method_11916();
        }
        if (packet instanceof class_2739 trackerUpdatePacket) {
            return trackerUpdatePacket.comp_1127();
        }
        if (packet instanceof class_2781 attributesPacket) {
            return attributesPacket.method_11937();
        }
        if (packet instanceof class_2743 velocityPacket) {
            return velocityPacket.method_11818();
        }
        if (packet instanceof class_2616 animationPacket) {
            return animationPacket.method_11269();
        }

        // -1 marks "no entity". onPacketSent is called only for IDs of 0 or more.
        return -1;
    }
}
