/*
 * Bridges to the optional Iris shader mod purely by reflection, so every query falls back to false
 * or zero when Iris or one of its methods is missing. The static initializer resolves the API
 * object and two method handles once, and isShadowPass and isShaderPackInUse invoke them through
 * call. During a frame, beginLevel sets inLevel and fx then hands callers the DEFERRED source
 * whenever a pack is active. captureCamera stores the camera matrices at AFTER_LEVEL, and
 * flushDeferred replays the collected geometry with those matrices and then restores the render
 * state. sunPathRotation reads a value from the active Iris pipeline in the same reflective way.
 */
package com.fenbelia.ascensioncore.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Optional Iris integration, reached through reflection so the mod runs without Iris.
 *
 * <ul>
 *   <li>{@link #isShadowPass()} and {@link #isShaderPackInUse()} query the Iris API and return {@code false}
 *       when it is absent.</li>
 *   <li>{@link #beginLevel()} / {@link #flushDeferred()} bracket level rendering; while a shader pack is in use,
 *       effects routed through {@link #fx(MultiBufferSource)} are collected in {@link #DEFERRED} and drawn later.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "ascensioncore", value = Dist.CLIENT)
public final class IrisCompat {

    /** {@code null} when Iris is absent. */
    private static final Object API;
    /**
     * Bound to the Iris API class, so each takes the API instance as its receiver argument; null
     * when lookup failed.
     */
    private static final MethodHandle SHADOW_PASS, PACK_IN_USE;

    static {
        // Locals let the static finals be assigned exactly once after the try, whichever step
        // failed.
        Object api = null;
        MethodHandle shadow = null, pack = null;
        try {
            Class<?> c = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = c.getMethod("getInstance").invoke(null);
            MethodHandles.Lookup l = MethodHandles.publicLookup();
            shadow = l.findVirtual(c, "isRenderingShadowPass", MethodType.methodType(boolean.class));
            pack = l.findVirtual(c, "isShaderPackInUse", MethodType.methodType(boolean.class));
        } catch (Throwable ignored) {}
        API = api;
        SHADOW_PASS = shadow;
        PACK_IN_USE = pack;
    }

    private IrisCompat() {}

    /** True while a shadow pass is being recorded — pipelines should stay out of it. */
    public static boolean isShadowPass() {
        return call(SHADOW_PASS);
    }

    /** Whether a shader pack is active. */
    public static boolean isShaderPackInUse() {
        return call(PACK_IN_USE);
    }

    /**
     * Shared guard for both queries: a missing handle or any throwable from the invocation reads
     * as false, so callers never see Iris errors.
     */
    private static boolean call(MethodHandle h) {
        if (h == null) return false;
        try {
            return (boolean) h.invoke(API);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Retarget render-level effects into the deferred pass only when a pack actually needs it. */
    public static MultiBufferSource fx(MultiBufferSource buffers) {
        // Both conditions are needed: outside beginLevel/flushDeferred, or with no pack active,
        // the caller's own buffers come back unchanged.
        return inLevel && isShaderPackInUse() ? DEFERRED : buffers;
    }

    // ------------------------------------------------------------------
    //  Deferred (Iris-native) path
    // ------------------------------------------------------------------

    /** One byte buffer and one builder per render type; builders live until the next flush. */
    private static final Map<RenderType, ByteBufferBuilder> MEMORY = new LinkedHashMap<>();
    /**
     * Linked maps keep first-request order, so flushDeferred draws render types in the order
     * effects first asked for them. MEMORY entries persist and are reused across frames; BUILDING
     * is emptied on every flush.
     */
    private static final Map<RenderType, BufferBuilder> BUILDING = new LinkedHashMap<>();

    /** While true, {@link #fx(MultiBufferSource)} retargets render-level effects here. */
    private static boolean inLevel;

    /**
     * Returns the pending builder for the render type, creating it on first use in the phase over
     * that type's long-lived byte buffer sized by bufferSize().
     */
    private static final MultiBufferSource DEFERRED = type -> BUILDING.computeIfAbsent(type,
            t -> new BufferBuilder(MEMORY.computeIfAbsent(t, k -> new ByteBufferBuilder(k.bufferSize())), t.mode(), t.format()));

    /**
     * Fixed instances overwritten in place by captureCamera; identity until the first AFTER_LEVEL
     * stage has been seen.
     */
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();

    /** Marks the start of level rendering; effects routed through {@link #fx} are deferred until the flush. */
    public static void beginLevel() {
        inLevel = true;
    }

    /** Records the camera matrices at the end of level rendering for the deferred draw. */
    @SubscribeEvent
    public static void captureCamera(RenderLevelStageEvent event) {
        // Only AFTER_LEVEL is captured, so the matrices always hold the values from the most
        // recent completed level render.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        MODEL_VIEW.set(event.getModelViewMatrix());
        PROJECTION.set(event.getProjectionMatrix());
    }

    /**
     * Returns the shared instance itself, not a copy; changing it alters what flushDeferred and
     * SkyKit draw with.
     */
    public static Matrix4f modelView() {
        return MODEL_VIEW;
    }

    public static Matrix4f projection() {
        return PROJECTION;
    }

    /** Looked up lazily from Iris's pipeline manager. */
    private static Method pipelineOf, sunPath;

    /**
     * Returns 0 when no pack is active, no pipeline exists, or any reflective step throws. Both
     * Method objects are cached after their first lookup, but the manager is fetched again on
     * every call.
     */
    public static float sunPathRotation() {
        if (!isShaderPackInUse()) return 0f;
        try {
            Object manager = Class.forName("net.irisshaders.iris.Iris").getMethod("getPipelineManager").invoke(null);
            // Resolved on the manager's runtime class rather than on a named type.
            if (pipelineOf == null) pipelineOf = manager.getClass().getMethod("getPipelineNullable");
            Object pipeline = pipelineOf.invoke(manager);
            if (pipeline == null) return 0f;
            if (sunPath == null) sunPath = Class
                    .forName("net.irisshaders.iris.pipeline.WorldRenderingPipeline")
                    .getMethod("getSunPathRotation");
            return (float) sunPath.invoke(pipeline);
        } catch (Throwable t) {
            return 0f;
        }
    }

    /**
     * Ends level rendering and draws the deferred geometry onto the main target with the captured camera
     * matrices, restoring the previous render state afterwards.
     */
    public static void flushDeferred() {
        // Cleared first so anything fx routes after the flush goes to the caller's buffers, even
        // when nothing was deferred.
        inLevel = false;
        // With no pending builders the render state is left untouched.
        if (BUILDING.isEmpty()) return;
        Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.set(MODEL_VIEW);
        RenderSystem.applyModelViewMatrix();
        // The current projection and sorting are saved so they can be reinstated once the deferred
        // draw is done.
        Matrix4f oldProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting oldSort = RenderSystem.getVertexSorting();
        RenderSystem.setProjectionMatrix(PROJECTION, VertexSorting.DISTANCE_TO_ORIGIN);
        for (Map.Entry<RenderType, BufferBuilder> e : BUILDING.entrySet()) {
            MeshData mesh = e.getValue().build();
            // A builder that received no vertices yields null and is skipped.
            if (mesh != null) e.getKey().draw(mesh);
        }
        // Fresh builders next phase — a reused builder must never see build() twice.
        BUILDING.clear();
        // Undo in reverse order of setup: projection first, then the model-view stack, then upload
        // the restored model-view matrix.
        RenderSystem.setProjectionMatrix(oldProj, oldSort);
        mv.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }
}
