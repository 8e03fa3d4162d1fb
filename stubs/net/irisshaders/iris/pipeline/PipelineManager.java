// Stand-in for Iris's pipeline manager: a pipeline exists while a shader pack is on and a level is loaded.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;

public class PipelineManager {
    public WorldRenderingPipeline getPipelineNullable() {
        IrisApi iris = IrisApi.getInstance();
        return iris.shadersEnabled && Minecraft.getInstance().level != null ? new WorldRenderingPipeline(iris.sunPathRotation) : null;
    }
}
