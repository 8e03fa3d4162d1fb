// Stand-in for Minecraft's ByteBufferBuilder: BufferBuilder keeps its vertices itself here.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    public ByteBufferBuilder(int capacity) {}
}
