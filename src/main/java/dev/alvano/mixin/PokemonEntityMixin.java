package dev.alvano.mixin;

import dev.alvano.metrics.MetricsEngine;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts the living entity tick to measure per-entity tick time of
 * Pokemon entities, which are recognized by class name at runtime.
 */
@Mixin(class_1309.class)
public abstract class PokemonEntityMixin {

    @Unique
    private long alvano$tickStartNanos;

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTickStart(CallbackInfo ci) {
        // The mixin applies to every class_1309, so other entities are skipped. Any class name
        // containing "PokemonEntity" matches.
        if (alvano$isPokemon()) {
            alvano$tickStartNanos = MetricsEngine.getInstance().onEntityTickStart();
        }
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void onTickEnd(CallbackInfo ci) {
        // A start of 0 means no start was recorded. Resetting to 0 stops one start from being
        // reported twice. If tick throws, RETURN does not fire and the next HEAD overwrites the
        // start.
        if (alvano$isPokemon() && alvano$tickStartNanos > 0) {
            MetricsEngine.getInstance().onEntityTickEnd((class_1309) (Object) this, alvano$tickStartNanos);
            alvano$tickStartNanos = 0;
        }
    }

    /**
     * Check if this entity is a PokemonEntity by class name to avoid
     * a hard dependency on the Cobblemon class at compile time.
     */
    @Unique
    private boolean alvano$isPokemon() {
        return this.getClass().getName().contains("PokemonEntity");
    }
}
