// Stand-in for Minecraft's render state shards: named pieces of state; a shader shard fails when its shader is missing.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

public class RenderStateShard {
    public static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard(),
            TRANSLUCENT_TRANSPARENCY = new RenderStateShard(), LIGHTNING_TRANSPARENCY = new RenderStateShard(),
            NO_CULL = new RenderStateShard(), LEQUAL_DEPTH_TEST = new RenderStateShard(), COLOR_WRITE = new RenderStateShard();

    void setupRenderState() {}

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) { this.shader = shader; }

        @Override
        void setupRenderState() {
            if (shader.get() == null) throw new IllegalStateException("shader not loaded");
        }
    }
}
