/*
 * Times each server player tick from its start to its return and hands the elapsed nanoseconds to
 * the metrics engine as spawn calculation time.
 */
package dev.alvano.mixin;

import dev.alvano.metrics.MetricsEngine;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Measures the duration of each server player tick and reports it
 * as spawn calculation time.
 */
@Mixin(class_3222.class)
public abstract class SpawnActionMixin {

    /**
     * Per-player start timestamp, set at the HEAD of a tick and read at the RETURN of the same
     * tick.
     */
    @Unique
    private long alvano$playerTickStart;

    @Inject(method = "tick", at = @At("HEAD"))
    private void onPlayerTickStart(CallbackInfo ci) {
        alvano$playerTickStart = System.nanoTime();
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void onPlayerTickEnd(CallbackInfo ci) {
        // Both ends use System.nanoTime, so elapsed is a duration between two readings, not
        // wall-clock time.
        long elapsed = System.nanoTime() - alvano$playerTickStart;
        MetricsEngine.getInstance().onSpawnCalcComplete(elapsed);
    }
}
