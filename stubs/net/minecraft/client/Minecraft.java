// Stand-in for Minecraft's client: its level and camera, queued client work, and a frame that posts the render events.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    // The last frame's camera angles and GUI, kept for reading.
    public ViewportEvent.ComputeCameraAngles angles;
    public GuiGraphics gui;
    private final RenderTarget mainTarget = new RenderTarget();
    private final Queue<Runnable> work = new ArrayDeque<>();

    public static Minecraft getInstance() { return INSTANCE; }

    public RenderTarget getMainRenderTarget() { return mainTarget; }

    @Override
    public void execute(Runnable task) { work.add(task); }

    public void runTick() {
        if (level != null) level.gameTime++;
        for (Runnable task; (task = work.poll()) != null; ) task.run();
    }

    /**
     * renderFrame has no counterpart in Minecraft; it posts the camera-angle event, then each
     * level stage, then the GUI event.
     */
    public void renderFrame(float partialTick) {
        DeltaTracker delta = runsNormally -> partialTick;
        angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick));
        Matrix4f modelView = new Matrix4f().rotationZ((float) Math.toRadians(angles.getRoll()))
                .rotateX((float) Math.toRadians(angles.getPitch())).rotateY((float) Math.toRadians(angles.getYaw()));
        // The 70-degree field of view and 16:9 aspect are fixed here, unlike Minecraft, which
        // takes them from the FOV option and the window size.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 16 / 9f, 0.05f, 1024);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, delta, modelView, projection));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui = new GuiGraphics(), delta));
    }
}
