// Stand-in for Minecraft's RenderType: draw sets up its state shards and logs the mesh in RenderSystem.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public class RenderType {
    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.state = state;
    }

    /**
     * affectsCrumbling and sortOnUpload are ignored here; Minecraft keeps both, and sortOnUpload
     * sorts translucent geometry before upload.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, state);
    }

    public int bufferSize() { return bufferSize; }

    public VertexFormat.Mode mode() { return mode; }

    public VertexFormat format() { return format; }

    /**
     * The shards are set up but never cleared afterwards, unlike Minecraft's draw, which clears
     * them.
     */
    public void draw(MeshData mesh) {
        state.shards.forEach(RenderStateShard::setupRenderState);
        RenderSystem.draw(name, mesh.vertices());
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder setShaderState(RenderStateShard shard) { return add(shard); }

            public Builder setTransparencyState(RenderStateShard shard) { return add(shard); }

            public Builder setCullState(RenderStateShard shard) { return add(shard); }

            public Builder setDepthTestState(RenderStateShard shard) { return add(shard); }

            public Builder setWriteMaskState(RenderStateShard shard) { return add(shard); }

            /**
             * The outline flag is ignored here.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards)); }
        }
    }
}
