// Stand-in for Minecraft's BufferBuilder: records each vertex as x, y, z (through the pose), r, g, b, a, u, v.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {}

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        // Unset colour and uv default to white and 0 here; Minecraft's builder rejects a vertex
        // missing any element of its format.
        vertices.add(new float[] {p.x, p.y, p.z, 1, 1, 1, 1, 0, 0});
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        float[] vertex = last();
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last()[7] = u;
        last()[8] = v;
        return this;
    }

    private float[] last() { return vertices.get(vertices.size() - 1); }

    public MeshData build() { return vertices.isEmpty() ? null : new MeshData(vertices); }
}
