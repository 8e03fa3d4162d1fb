// Stand-in for Minecraft's Mth.
package net.minecraft.util;

public final class Mth {
    public static final float HALF_PI = (float) (Math.PI / 2), TWO_PI = (float) (Math.PI * 2);

    private Mth() {}

    /**
     * sin and cos are exact here; Minecraft's versions read a precomputed table, so results differ
     * slightly.
     */
    public static float sin(float value) { return (float) Math.sin(value); }

    public static float cos(float value) { return (float) Math.cos(value); }

    public static float sqrt(float value) { return (float) Math.sqrt(value); }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
}
