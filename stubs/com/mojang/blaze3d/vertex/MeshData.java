// Stand-in for Minecraft's MeshData: the vertices a BufferBuilder recorded.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(List<float[]> vertices) {}
