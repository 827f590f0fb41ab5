// Stand-in for Fabric API's ServerPlayNetworking: encodes a payload with its registered codec and
// hands the bytes to the one client in this process.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ServerPlayNetworking {
    /** True when the player's client registered a receiver for the id. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return ClientPlayNetworking.hasReceiver(id);
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        PayloadTypeRegistry.playS2C().<class_8710>codec(payload.method_56479()).encode(buf, payload);
        ClientPlayNetworking.receive(payload.method_56479(), buf);
    }
}
