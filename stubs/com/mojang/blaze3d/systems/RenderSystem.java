// Stand-in for Minecraft's RenderSystem: holds the projection, vertex sorting and model-view, and logs each draw.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    public record Draw(String type, List<float[]> vertices, Matrix4f projection, Matrix4f modelView) {}

    public static final List<Draw> DRAWS = new ArrayList<>();
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.ORTHOGRAPHIC_Z;

    private RenderSystem() {}

    public static Matrix4f getProjectionMatrix() { return projection; }

    public static VertexSorting getVertexSorting() { return sorting; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting vertexSorting) {
        projection = matrix;
        sorting = vertexSorting;
    }

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW_STACK; }

    public static void applyModelViewMatrix() { MODEL_VIEW.set(MODEL_VIEW_STACK); }

    public static void draw(String type, List<float[]> vertices) {
        // Logs copies of the projection and the last applied model-view; nothing reaches the GPU,
        // unlike Minecraft's RenderSystem.
        DRAWS.add(new Draw(type, vertices, new Matrix4f(projection), new Matrix4f(MODEL_VIEW)));
    }
}
