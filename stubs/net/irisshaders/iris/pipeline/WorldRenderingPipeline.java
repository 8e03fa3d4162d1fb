// Stand-in for Iris's world rendering pipeline: carries the pack's sun path rotation.
package net.irisshaders.iris.pipeline;

public class WorldRenderingPipeline {
    private final float sunPathRotation;

    public WorldRenderingPipeline(float sunPathRotation) { this.sunPathRotation = sunPathRotation; }

    public float getSunPathRotation() { return sunPathRotation; }
}
