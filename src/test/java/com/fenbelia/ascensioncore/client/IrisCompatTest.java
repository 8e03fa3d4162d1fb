/*
 * Tests IrisCompat and SkyKit.drawOverPack with IrisApi's flags set by hand. Before each test,
 * packOn turns the pack on, renders a frame, and posts an AFTER_LEVEL event carrying VIEW and
 * CAMERA. Only then does it install the orthographic PROJECTION, so a draw showing VIEW and CAMERA
 * proves the matrices came from the event rather than the current state. One sky layer, registered
 * once, gives drawOverPack something to draw.
 */
package com.fenbelia.ascensioncore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IrisCompatTest {
    static final Minecraft MC = Minecraft.getInstance();
    static final IrisApi IRIS = IrisApi.getInstance();
    static final RenderType SPARK = RenderType.create("spark", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS,
            256, false, false, RenderType.CompositeState.builder().createCompositeState(false));
    static final MultiBufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(256));
    static final Matrix4f PROJECTION = new Matrix4f().ortho(-1, 1, -1, 1, 0, 10), VIEW = new Matrix4f().rotationY(1),
            CAMERA = new Matrix4f().perspective(1, 1, 0.1f, 100);

    @BeforeAll
    static void load() throws Exception {
        ModLoader.load(Dist.CLIENT);
        MC.level = new ClientLevel();
        // Reuses SkyKitTest.Layer, so its weight lands in SkyKitTest.WEIGHTS[0].
        SkyKit.register(new SkyKitTest.Layer(0, 1, 1, false, () -> SkyKit.band(0, 1, new float[3], 1)));
    }

    @BeforeEach
    void packOn() {
        IRIS.shadersEnabled = true;
        IRIS.sunPathRotation = 30;
        RenderSystem.DRAWS.clear();
        MC.renderFrame(0);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, b -> 0, VIEW, CAMERA));
        RenderSystem.setProjectionMatrix(PROJECTION, VertexSorting.ORTHOGRAPHIC_Z);
    }

    @Test
    void withAPackTheSkyIsDrawnOverItWithTheCapturedCamera() {
        assertTrue(IrisCompat.isShaderPackInUse() && !IrisCompat.isShadowPass());
        assertEquals(30, IrisCompat.sunPathRotation());
        // With a pack on, the frame in packOn logged no sky; it waits for drawOverPack.
        assertTrue(RenderSystem.DRAWS.isEmpty());
        SkyKit.drawOverPack(0);
        assertEquals(VIEW, RenderSystem.DRAWS.get(0).modelView());
        IRIS.shadersEnabled = false;
        // With the pack off, the reported rotation falls back to 0.
        assertEquals(0, IrisCompat.sunPathRotation());
    }

    @Test
    void deferredEffectsAreDrawnAtTheFlushWithTheCapturedMatricesAndStateIsPutBack() {
        IrisCompat.beginLevel();
        // Once a level has begun, fx swaps in a deferring source.
        assertNotSame(BUFFERS, IrisCompat.fx(BUFFERS));
        EnergyFx.orb(IrisCompat.fx(BUFFERS).getBuffer(SPARK), new Matrix4f(), new Vec3(0, 0, 5), 1, new float[3], 1);
        IrisCompat.flushDeferred();
        RenderSystem.Draw draw = RenderSystem.DRAWS.get(0);
        // One orb is one quad: four vertices under the spark type.
        assertEquals(List.of("spark", 4), List.of(draw.type(), draw.vertices().size()));
        assertEquals(List.of(VIEW, CAMERA), List.of(draw.modelView(), draw.projection()));
        assertEquals(PROJECTION, RenderSystem.getProjectionMatrix());
        assertSame(VertexSorting.ORTHOGRAPHIC_Z, RenderSystem.getVertexSorting());
        // The flush leaves projection, sorting and the model-view stack as they were.
        assertEquals(new Matrix4f(), RenderSystem.getModelViewStack());
    }

    @Test
    void irisRules() {
        // Before beginLevel, fx returns the caller's buffers even with a pack on.
        assertSame(BUFFERS, IrisCompat.fx(BUFFERS));
        IrisCompat.beginLevel();
        IrisCompat.flushDeferred();
        // A flush with nothing deferred keeps the very same projection object.
        assertSame(PROJECTION, RenderSystem.getProjectionMatrix());
        IRIS.shadersEnabled = false;
        IrisCompat.beginLevel();
        assertSame(BUFFERS, IrisCompat.fx(BUFFERS));
        IrisCompat.flushDeferred();
        // With the pack off, none of these calls log a draw, checked after the level is restored.
        SkyKit.drawOverPack(0);
        IRIS.shadersEnabled = true;
        MC.level = null;
        // Without a level the rotation is 0, even with the pack on.
        assertEquals(0, IrisCompat.sunPathRotation());
        MC.level = new ClientLevel();
        assertTrue(RenderSystem.DRAWS.isEmpty());
    }
}
