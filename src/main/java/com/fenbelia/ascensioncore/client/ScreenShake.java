/*
 * Plays one camera shake together with a coloured full-screen flash. kick computes a
 * distance-scaled strength and replaces the stored shake only if it beats what is still playing.
 * current turns the stored start tick, duration and strength into a value that fades to zero.
 * onCamera uses that value to jitter pitch, yaw and roll, and onGui uses it to tint the screen.
 */
package com.fenbelia.ascensioncore.client;

import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Camera shake plus a screen-wide flash. Only the strongest current kick plays, and its strength is scaled by
 * {@link #intensity}, so "reduced motion" still wins over effect authors.
 */
@EventBusSubscriber(modid = "ascensioncore", value = Dist.CLIENT)
public final class ScreenShake {

    /** Player-chosen shake scale, 0–1. */
    public static volatile DoubleSupplier intensity = () -> 1.0;

    /**
     * startTime and duration are in game ticks; a strength of 0 means nothing is playing.
     */
    private static float strength, startTime;
    private static float duration = 1;
    private static int flashColor;

    private ScreenShake() {}

    /**
     * Impact somewhere in the world: shake and flash both fall off linearly with distance from the camera.
     */
    public static void kick(Vec3 worldPos, float power, float range, int durationTicks, int rgb) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
        // Example: power 1, intensity 0.5, camera 10 blocks away, range 20: falloff is 1 - 10/20 =
        // 0.5, so s = 0.25; at or beyond range the clamp gives 0 and the kick is dropped.
        float s = power * (float) intensity.getAsDouble() * Mth.clamp(1 - (float) camPos.distanceTo(worldPos) / range, 0, 1);
        // Compared with the remaining strength rather than the original, so a fading blast can be
        // overtaken by a weaker fresh one.
        if (s <= current(0)) return; // The strongest local blast owns the screen.
        strength = s;
        startTime = mc.level.getGameTime();
        duration = durationTicks;
        flashColor = rgb;
    }

    /** Remaining strength, fading out quadratically so the flash blinds and then recedes. */
    private static float current(float pt) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || strength <= 0) return 0;
        // Example: strength 0.8, duration 20 ticks, 10 ticks elapsed: t = 0.5, result 0.8 * 0.5 *
        // 0.5 = 0.2.
        float t = (mc.level.getGameTime() + pt - startTime) / duration;
        if (t >= 1 || t < 0) return 0; // <0: clock jumped backwards.
        return strength * (1 - t) * (1 - t);
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        float pt = (float) event.getPartialTick();
        float i = current(pt);
        if (i <= 0) return;
        // The three angles use different multipliers of the same clock so they do not move in
        // step; their peaks are 3, 3 and 2 degrees times the current strength.
        double t = (Minecraft.getInstance().level.getGameTime() + pt) * 2.6;
        event.setPitch(event.getPitch() + (float) (Math.sin(t * 1.7) * 3 * i));
        event.setYaw(event.getYaw() + (float) (Math.cos(t * 2.1) * 3 * i));
        event.setRoll(event.getRoll() + (float) (Math.sin(t * 3.3) * 2 * i));
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        float i = current(event.getPartialTick().getGameTimeDeltaPartialTick(true));
        if (i <= 0.05f) return;
        GuiGraphics g = event.getGuiGraphics();
        // Opacity tops out at 110 of 255; a strength of 0.5 gives alpha 55, shifted above the low
        // 24 RGB bits.
        int alpha = (int) (Mth.clamp(i, 0, 1) * 110);
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (alpha << 24) | (flashColor & 0xFFFFFF));
    }
}
