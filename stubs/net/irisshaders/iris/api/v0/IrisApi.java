// Stand-in for the Iris shader mod's API: whether the user has a shader pack on (and its sun path setting), and
// whether a shadow pass is being drawn.
package net.irisshaders.iris.api.v0;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    public boolean shadersEnabled, shadowPass;
    public float sunPathRotation;

    public static IrisApi getInstance() { return INSTANCE; }

    public boolean isShaderPackInUse() { return shadersEnabled; }

    public boolean isRenderingShadowPass() { return shadowPass; }
}
