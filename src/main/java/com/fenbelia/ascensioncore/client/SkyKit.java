/*
 * Composes custom skies from registered providers and draws them on a far-depth dome around the
 * camera. register keeps a copy-on-write provider list plus a cached copy sorted by descending
 * priority. onStage draws the dome at AFTER_SKY when no shader pack is active and runs the visible
 * providers' air passes at AFTER_PARTICLES, while drawOverPack draws the dome with Iris-captured
 * matrices. drawSky pins depth to the far plane, works out each provider's weight band by band,
 * and lets providers emit through fill and glow into BUF. The remaining static helpers give
 * providers dome, band and star geometry on a sphere of radius DIST.
 */
package com.fenbelia.ascensioncore.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Opt-in custom-sky framework; it renders nothing until a host registers a {@link SkyProvider}.
 * <p>
 * Providers are drawn in priority bands: higher priorities claim the sky first and lower bands only fill what the
 * higher ones left uncovered. Without a shader pack the sky is drawn at {@code AFTER_SKY}; with one, the host calls
 * {@link #drawOverPack(float)}. All geometry goes into one buffer source that is flushed once per frame.
 */
@EventBusSubscriber(modid = "ascensioncore", value = Dist.CLIENT)
public final class SkyKit {

    private SkyKit() {
    }

    /** Visual-effects toggle; providers read it themselves in {@code drawSky}. */
    public static volatile BooleanSupplier visuals = () -> true;

    /**
     * Implemented by hosts; skyStrength is queried afresh in anySky, in onStage and in drawSky.
     */
    public interface SkyProvider {

        /** Higher priorities own their drawn sky first; equal priorities share a band. */
        int priority();

        /** Visible strength in {@code [0, 1]}; at or below 0.01 the provider is skipped. */
        float skyStrength();

        /** Emit the layer into the sky batch; {@code weight} is the strength left over by higher bands. */
        void drawSky(float weight, float partialTick);

        /** Optional pass at {@code AFTER_PARTICLES} for geometry placed in the world rather than on the dome. */
        default void air(Matrix4f modelView, float partialTick) {
        }

        /** When true, only the highest-priority exclusive provider runs its air pass. */
        default boolean exclusiveAir() {
            return false;
        }
    }

    /**
     * Registration-order list, replaced wholesale by register and never modified in place.
     */
    private static volatile List<SkyProvider> providers = List.of();
    // Cached descending-priority order for drawing; rebuilt whenever a provider registers.
    private static volatile List<SkyProvider> byPriorityDesc = List.of();
    /**
     * Scratch array indexed like byPriorityDesc, grown only when there are more providers than
     * slots and reused every frame.
     */
    private static float[] weights = new float[0];

    /**
     * Copy-on-write under the class lock: readers take the volatile lists without locking and
     * never see a list being modified. List.sort is stable, so providers of equal priority keep
     * registration order; registering the same provider twice adds it twice.
     */
    public static synchronized void register(SkyProvider provider) {
        List<SkyProvider> all = new ArrayList<>(providers);
        all.add(provider);
        List<SkyProvider> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingInt(SkyProvider::priority).reversed());
        byPriorityDesc = List.copyOf(sorted);
        providers = List.copyOf(all);
    }

    /** True if any provider is visibly active — for consumers that suppress vanilla sky contents. */
    public static boolean anySky() {
        // The volatile field is read once, so the loop walks a single list even if register runs
        // meanwhile.
        List<SkyProvider> ps = providers;
        for (int i = 0; i < ps.size(); i++) {
            if (ps.get(i).skyStrength() > 0.01f) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onStage(RenderLevelStageEvent event) {
        // The shadow pass is skipped entirely, so neither dome nor air geometry is recorded into
        // it.
        if (providers.isEmpty() || !anySky() || !GuiFx.ready() || IrisCompat.isShadowPass()) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // With a pack active the dome is drawn by drawOverPack instead; the AFTER_PARTICLES air
        // pass runs in both cases.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY && !IrisCompat.isShaderPackInUse()) {
            drawSky(event.getModelViewMatrix(), event.getProjectionMatrix(), pt);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            boolean exclusiveDone = false;
            for (SkyProvider p : byPriorityDesc) {
                if (p.skyStrength() <= 0.01f) continue;
                // byPriorityDesc is descending, so the first visible exclusive provider is the
                // highest-priority one; later exclusive ones are skipped while non-exclusive ones
                // all run.
                if (p.exclusiveAir()) {
                    if (exclusiveDone) continue;
                    exclusiveDone = true;
                }
                p.air(event.getModelViewMatrix(), pt);
            }
        }
    }

    /**
     * Draws the sky onto the main target with the camera matrices captured by {@link IrisCompat}; does nothing
     * unless a shader pack is in use.
     */
    public static void drawOverPack(float pt) {
        // Needs captureCamera to have seen AFTER_LEVEL this frame; otherwise it draws with the
        // previous frame's matrices, or identity before any capture.
        if (providers.isEmpty() || !anySky() || !GuiFx.ready() || !IrisCompat.isShaderPackInUse()) return;
        // Bind the main target before drawing and leave it bound.
        Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
        drawSky(IrisCompat.modelView(), IrisCompat.projection(), pt);
    }

    private static void drawSky(Matrix4f modelView, Matrix4f projection, float pt) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level nothing is drawn and the render state is left as it was.
        if (mc.level == null) return;

        // Force every dome vertex to the far plane so terrain always wins the depth test against it. Work on a
        // copy: the caller's projection stays untouched.
        Matrix4f pinned = new Matrix4f(projection);
        final float k = 0.99999f;
        // JOML's mCR names column C, row R, so this sets the clip-space z row to k times the w
        // row: z_clip = 0.99999 * w_clip gives every vertex NDC depth 0.99999, just in front of
        // the far plane. With LEQUAL it passes where the depth buffer still holds the cleared far
        // value and fails against terrain.
        pinned.m02(k * pinned.m03()).m12(k * pinned.m13()).m22(k * pinned.m23()).m32(k * pinned.m33());
        // Saved so the caller's projection and vertex sorting are put back after the batch.
        Matrix4f oldProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting oldSort = RenderSystem.getVertexSorting();
        RenderSystem.setProjectionMatrix(pinned, VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.set(modelView);
        RenderSystem.applyModelViewMatrix();

        // Descending priority with occlusion-compositing. Providers at the SAME priority share the band. A NEW
        // (lower) priority's layers are reweighted through what the HIGHER bands left uncovered - "the less
        // visible layer only shows where the more visible one is transparent".
        List<SkyProvider> sorted = byPriorityDesc;
        int n = sorted.size();
        // Grows only; stale entries past n are never read.
        if (weights.length < n) weights = new float[n];
        float higherMax = 0f, levelMax = 0f;
        int levelPriority = Integer.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            SkyProvider p = sorted.get(i);
            // Crossing into a new, lower priority folds the finished band's maximum into
            // higherMax, so every provider in a band is weighted against the same higherMax.
            if (p.priority() != levelPriority) {
                higherMax = Math.max(higherMax, levelMax);
                levelMax = 0f;
                levelPriority = p.priority();
            }
            // Example with priorities 10, 10, 5 and strengths 0.8, 0.4, 1.0: the first band gets
            // 0.8 and 0.4 and leaves levelMax 0.8; the priority-5 provider then gets 1.0 * (1 -
            // 0.8) = 0.2.
            float w = p.skyStrength() * (1f - higherMax);
            weights[i] = w;
            levelMax = Math.max(levelMax, w);
        }
        // Paint from the lowest band up so higher priorities land on top.
        for (int band = n - 1; band >= 0; ) {
            int pr = sorted.get(band).priority();
            int start = band;
            while (start - 1 >= 0 && sorted.get(start - 1).priority() == pr) start--;
            for (int i = start; i <= band; i++) {
                // Weights at or below 0.01 are skipped, so a band fully hidden by higher ones
                // emits nothing.
                if (weights[i] > 0.01f) sorted.get(i).drawSky(weights[i], pt);
            }
            band = start - 1;
        }
        // Everything providers emitted during the walk is drawn here, before the matrices are
        // restored.
        BUF.endBatch();

        mv.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(oldProj, oldSort);
    }

    // FILL is translucent position-colour; GLOW uses the EnergyFx shader with additive blending. Both write colour
    // only.
    private static final RenderType SKY_FILL = RenderType.create("ascensioncore_sky_fill",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 65536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Not sorted on upload, unlike SKY_FILL; with additive blending the order of glow quads does
     * not change the summed result.
     */
    private static final RenderType SKY_GLOW = RenderType.create("ascensioncore_sky_glow",
            DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS, 65536, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> EnergyFx.shader))
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * One shared 1 MiB byte buffer behind both sky render types; the endBatch in drawSky draws
     * whatever is pending in it.
     */
    private static final MultiBufferSource.BufferSource BUF =
            MultiBufferSource.immediate(new ByteBufferBuilder(1048576));

    /** Identity pose for sky vertices; the model-view stack carries the camera rotation. */
    public static final Matrix4f M = new Matrix4f();

    /** Six-colour rainbow palette for sky accents. */
    public static final float[][] RAINBOW = {
            {1.00f, 0.20f, 0.20f}, {1.00f, 0.60f, 0.15f}, {1.00f, 1.00f, 0.30f},
            {0.30f, 1.00f, 0.40f}, {0.30f, 0.60f, 1.00f}, {0.60f, 0.30f, 1.00f},
    };

    /**
     * Colour given to every seventh star in stars.
     */
    private static final float[] WHITE = {1.00f, 0.97f, 0.92f};

    /** Radius of the sky dome around the eye. */
    public static final double DIST = 100;

    /**
     * Converts elevation and azimuth in radians to a point on the dome: el 0, az 0 gives (100, 0,
     * 0); el π/2 gives straight up, (0, 100, 0).
     */
    public static Vec3 sky(float el, float az) {
        return new Vec3(Mth.cos(el) * Mth.cos(az), Mth.sin(el), Mth.cos(el) * Mth.sin(az)).scale(DIST);
    }

    /**
     * Providers draw into this from drawSky; the geometry is drawn at the endBatch that closes
     * drawSky.
     */
    public static VertexConsumer fill() {
        return BUF.getBuffer(SKY_FILL);
    }

    public static VertexConsumer glow() {
        return BUF.getBuffer(SKY_GLOW);
    }

    /**
     * Gradient hemisphere: {@code horizon} at the rim, {@code zenith} overhead, alpha blending from {@code aH} to
     * {@code aZ}. The dome reaches slightly below the horizon.
     */
    public static void dome(float[] horizon, float aH, float[] zenith, float aZ) {
        VertexConsumer f = fill();
        // 12 rings by 36 segments gives 432 quads, or 1728 vertices, per call, all in the shared
        // fill batch.
        final int lon = 36, lat = 12;
        // Elevations run from 0.45 rad below the horizon up to the zenith, so each ring spans (π/2
        // + 0.45) / 12, about 0.17 rad.
        float lo = -0.45f, hi = Mth.HALF_PI;
        for (int i = 0; i < lat; i++) {
            float e0 = lo + (hi - lo) * i / lat;
            float e1 = lo + (hi - lo) * (i + 1) / lat;
            for (int j = 0; j < lon; j++) {
                float a0 = j * Mth.TWO_PI / lon, a1 = (j + 1) * Mth.TWO_PI / lon;
                // The four calls trace one quad; SKY_FILL disables culling, so the winding does
                // not matter.
                domeV(f, e0, a0, horizon, aH, zenith, aZ);
                domeV(f, e0, a1, horizon, aH, zenith, aZ);
                domeV(f, e1, a1, horizon, aH, zenith, aZ);
                domeV(f, e1, a0, horizon, aH, zenith, aZ);
            }
        }
    }

    private static void domeV(VertexConsumer f, float el, float az, float[] h, float aH, float[] z, float aZ) {
        // Below the horizon el is negative and clamps to q = 0, so the part under the rim is pure
        // horizon colour; the square root shifts the blend toward the zenith early, e.g. el = π/8
        // gives q = 0.5.
        float q = Mth.sqrt(Mth.clamp(el / Mth.HALF_PI, 0f, 1f));
        Vec3 p = sky(el, az);
        f.addVertex(M, (float) p.x, (float) p.y, (float) p.z)
                .setColor(Mth.lerp(q, h[0], z[0]), Mth.lerp(q, h[1], z[1]), Mth.lerp(q, h[2], z[2]),
                        Mth.clamp(Mth.lerp(q, aH, aZ), 0f, 1f));
    }

    /**
     * A flat belt of mist across the dome between {@code el0} and {@code el1}, fading at both edges.
     */
    public static void band(float el0, float el1, float[] c, float a) {
        VertexConsumer f = fill();
        final int lon = 36;
        for (int j = 0; j < lon; j++) {
            float a0 = j * Mth.TWO_PI / lon, a1 = (j + 1) * Mth.TWO_PI / lon;
            // Two strips per column: a 0.08 rad fringe below el0 rising from alpha 0 to a, then
            // the main strip fading from a at el0 back to 0 at el1.
            float[][] segs = {{el0 - 0.08f, el0, 0f, 1f}, {el0, el1, 1f, 0f}};
            for (float[] seg : segs) {
                // p0 and p1 lie on the strip's edge at seg[0] and take alpha factor seg[2]; p2 and
                // p3 lie at seg[1] and take seg[3].
                Vec3 p0 = sky(seg[0], a0), p1 = sky(seg[0], a1), p2 = sky(seg[1], a1), p3 = sky(seg[1], a0);
                f.addVertex(M, (float) p0.x, (float) p0.y, (float) p0.z).setColor(c[0], c[1], c[2], a * seg[2]);
                f.addVertex(M, (float) p1.x, (float) p1.y, (float) p1.z).setColor(c[0], c[1], c[2], a * seg[2]);
                f.addVertex(M, (float) p2.x, (float) p2.y, (float) p2.z).setColor(c[0], c[1], c[2], a * seg[3]);
                f.addVertex(M, (float) p3.x, (float) p3.y, (float) p3.z).setColor(c[0], c[1], c[2], a * seg[3]);
            }
        }
    }

    /**
     * A field of stars: {@code n} twinkling orbs scattered deterministically over the dome by {@code seed}.
     * {@code t} drives the twinkle and {@code speed} scales it; every seventh star is white.
     */
    public static void stars(int n, float[] c, float a, float t, long seed, float speed) {
        VertexConsumer g = glow();
        // Reseeded on every call, and each star consumes exactly three draws, so positions and
        // sizes stay fixed across frames for the same seed and count.
        Random r = new Random(seed);
        for (int i = 0; i < n; i++) {
            // Uniform over the cap above the false horizon, not lifted from the plane — that would heap
            // every star at the rim.
            float el = (float) Math.asin(0.05 + r.nextFloat() * 0.95);
            float az = r.nextFloat() * Mth.TWO_PI;
            // Sizes fall in [0.35, 0.8).
            float size = 0.35f + r.nextFloat() * 0.45f;
            // Brightness factor lies in [0.2, 1.0]; the per-index phase step of 2.3 keeps
            // neighbouring stars out of step.
            float tw = 0.6f + 0.4f * Mth.sin(t * 0.05f * speed + i * 2.3f);
            // Stars 0, 7, 14 and so on use WHITE instead of c.
            EnergyFx.orb(g, M, sky(el, az), size, (i % 7 == 0) ? WHITE : c, a * tw);
        }
    }

    /** Wrap a value into [-size/2, size/2). */
    public static double wrap(double v, double size) {
        // Example with size 100: v = 60 gives 60 - 100 * floor(1.1) = -40, v = 50 gives -50 and v
        // = -50 stays -50, so results lie in [-50, 50).
        return v - size * Math.floor(v / size + 0.5);
    }
}
