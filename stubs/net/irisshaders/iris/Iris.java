// Stand-in for the Iris shader mod's main class: hands out its pipeline manager.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

public final class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();

    private Iris() {}

    public static PipelineManager getPipelineManager() { return PIPELINE_MANAGER; }
}
