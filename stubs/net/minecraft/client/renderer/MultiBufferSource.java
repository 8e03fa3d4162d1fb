// Stand-in for Minecraft's MultiBufferSource: immediate() keeps one pending builder per render type, drawn by endBatch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder memory) { return new BufferSource(memory); }

    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder memory;
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        BufferSource(ByteBufferBuilder memory) { this.memory = memory; }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Builders for different types share the memory and stay open together here; Minecraft
            // ends the previous shared type's batch before starting another.
            return pending.computeIfAbsent(type, t -> new BufferBuilder(memory, t.mode(), t.format()));
        }

        public void endBatch() {
            pending.forEach((type, builder) -> {
                MeshData mesh = builder.build();
                if (mesh != null) type.draw(mesh);
            });
            pending.clear();
        }
    }
}
