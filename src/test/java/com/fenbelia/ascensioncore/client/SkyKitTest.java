/*
 * Tests SkyKit's layering, geometry and render state through RenderSystem's draw log. Three layers
 * are registered once: indices 0 and 1 at priority 10, and index 2 at 5. Each stores the weight it
 * was handed in WEIGHTS and each air pass in AIR, keyed by its index. Before each test the log and
 * AIR are emptied, while WEIGHTS is only overwritten by the next frame.
 */
package com.fenbelia.ascensioncore.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SkyKitTest {
    static final Minecraft MC = Minecraft.getInstance();
    static final List<Integer> AIR = new ArrayList<>();
    static final float[] WEIGHTS = new float[3];

    record Layer(int index, int priority, float skyStrength, boolean exclusiveAir, Runnable geometry)
            implements SkyKit.SkyProvider {
        @Override
        public void drawSky(float weight, float partialTick) {
            WEIGHTS[index] = weight;
            geometry.run();
        }

        @Override
        public void air(Matrix4f modelView, float partialTick) { AIR.add(index); }
    }

    @BeforeAll
    static void load() throws Exception {
        ModLoader.load(Dist.CLIENT);
        MC.level = new ClientLevel();
        // Lower priority but exclusive, so its air pass is the one dropped.
        SkyKit.register(new Layer(2, 5, 1.0f, true, () -> SkyKit.stars(14, new float[] {1, 0, 0}, 1, 0, 42, 1)));
        SkyKit.register(new Layer(0, 10, 0.8f, true, () -> SkyKit.dome(new float[] {0, 0, 1}, 1, new float[] {0, 0, 0}, 1)));
        SkyKit.register(new Layer(1, 10, 0.4f, false, () -> SkyKit.band(0.2f, 0.6f, new float[] {0, 1, 0}, 0.5f)));
    }

    @BeforeEach
    void clear() {
        RenderSystem.DRAWS.clear();
        AIR.clear();
    }

    @Test
    void providersDrawInPriorityBandsInOneBatch() {
        MC.renderFrame(0);
        // The top band gets its strengths, 0.8 and 0.4; the priority-5 layer gets 0.2, which
        // equals 1 − 0.8.
        assertArrayEquals(new float[] {0.8f, 0.4f, 0.2f}, WEIGHTS, 1e-6f);
        // Three layers make two draws: the stars in glow, then dome and band together in fill.
        assertEquals(List.of("ascensioncore_sky_glow", "ascensioncore_sky_fill"),
                RenderSystem.DRAWS.stream().map(RenderSystem.Draw::type).toList());
    }

    @Test
    void onlyTheHighestExclusiveAirPassRuns() {
        MC.renderFrame(0);
        // Layer 0 wins the exclusive pass over layer 2; shared layer 1 still runs.
        assertEquals(List.of(0, 1), AIR);
    }

    @Test
    void geometryHelpers() {
        MC.renderFrame(0);
        // Two frames, so draws 0 and 2 are the stars from each; the same stars() arguments yield
        // identical vertices.
        MC.renderFrame(0);
        List<float[]> stars = RenderSystem.DRAWS.get(0).vertices(), again = RenderSystem.DRAWS.get(2).vertices();
        assertEquals(14 * 4, stars.size());
        for (int i = 0; i < stars.size(); i++) {
            assertArrayEquals(stars.get(i), again.get(i));
            // Index 5 is blue in the logged vertex; only every seventh star carries 0.92 there.
            assertEquals(i / 4 % 7 == 0 ? 0.92f : 0, stars.get(i)[5]);
        }
        // Dome and band together: 12 × 36 + 36 × 2 = 504 quads.
        assertEquals(12 * 36 * 4 + 36 * 2 * 4, RenderSystem.DRAWS.get(1).vertices().size());
        assertEquals(100, SkyKit.sky(0, 0).x, 1e-4);
        // With 100: 50 gives −50, 60 gives −40 (60 − 100), and −50 is kept.
        assertEquals(-50, SkyKit.wrap(50, 100));
        assertEquals(-40, SkyKit.wrap(60, 100));
        assertEquals(-50, SkyKit.wrap(-50, 100));
    }

    @Test
    void domeIsPinnedToTheFarPlaneAndRenderStateIsPutBack() {
        Matrix4f projection = new Matrix4f().perspective(1.2f, 1.5f, 0.05f, 1024);
        Matrix4f stack = new Matrix4f().rotationX(0.3f);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.ORTHOGRAPHIC_Z);
        RenderSystem.getModelViewStack().set(stack);
        // The AFTER_SKY event, with its own rotated model-view, is what triggers the sky draws
        // checked below.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, b -> 0,
                new Matrix4f().rotationY(0.7f), projection));
        for (RenderSystem.Draw draw : RenderSystem.DRAWS) {
            for (float[] v : draw.vertices()) {
                Vector4f clip = draw.projection().mul(draw.modelView(), new Matrix4f()).transform(new Vector4f(v[0], v[1], v[2], 1));
                // Every vertex lands at NDC depth 0.99999, just inside the far plane, whatever the
                // view.
                assertEquals(0.99999f, clip.z / clip.w, 1e-4);
            }
        }
        assertEquals(projection, RenderSystem.getProjectionMatrix());
        assertSame(VertexSorting.ORTHOGRAPHIC_Z, RenderSystem.getVertexSorting());
        assertEquals(stack, RenderSystem.getModelViewStack());
    }

    @Test
    void nothingIsDrawnInAShadowPassOrBeforeTheShaderIsReady() {
        IrisApi.getInstance().shadowPass = true;
        // A shadow-pass frame must log no draws or air passes.
        MC.renderFrame(0);
        IrisApi.getInstance().shadowPass = false;
        ShaderInstance shader = EnergyFx.shader;
        EnergyFx.shader = null;
        // So must a frame while EnergyFx.shader is null; the shader is put back after.
        MC.renderFrame(0);
        EnergyFx.shader = shader;
        assertTrue(RenderSystem.DRAWS.isEmpty() && AIR.isEmpty());
    }
}
