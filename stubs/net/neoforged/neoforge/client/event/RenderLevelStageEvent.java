// Stand-in for NeoForge's RenderLevelStageEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    /**
     * There are only three of NeoForge's stages here, and no camera, frustum or pose stack.
     */
    public enum Stage { AFTER_SKY, AFTER_PARTICLES, AFTER_LEVEL }

    private final Stage stage;
    private final DeltaTracker partialTick;
    private final Matrix4f modelViewMatrix, projectionMatrix;

    public RenderLevelStageEvent(Stage stage, DeltaTracker partialTick, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        this.stage = stage;
        this.partialTick = partialTick;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
    }

    public Stage getStage() { return stage; }

    public DeltaTracker getPartialTick() { return partialTick; }

    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public Matrix4f getProjectionMatrix() { return projectionMatrix; }
}
