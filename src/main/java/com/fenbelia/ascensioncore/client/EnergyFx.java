/*
 * The energy shader and the glowing quads drawn with it. orb emits one quad centred on a point and
 * turned to face the eye at the origin; the shader fades it radially from its centre.
 */
package com.fenbelia.ascensioncore.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class EnergyFx {

    /** Set by GuiFx once the shader has loaded. */
    public static ShaderInstance shader;

    private EnergyFx() {}

    /** One quad of half-width {@code size} centred on {@code centre}, facing the origin, uv 0..1 across it. */
    public static void orb(VertexConsumer vc, Matrix4f pose, Vec3 centre, float size, float[] rgb, float alpha) {
        Vector3f c = new Vector3f((float) centre.x, (float) centre.y, (float) centre.z);
        // Right and up span the plane facing the eye; straight overhead the world up axis is
        // parallel to the view, so X is used instead.
        Vector3f right = new Vector3f(c).cross(0, 1, 0);
        if (right.lengthSquared() < 1e-6f) right.set(1, 0, 0);
        right.normalize(size);
        Vector3f up = new Vector3f(right).cross(c).normalize(size);
        float[][] corners = {{-1, -1, 0, 0}, {1, -1, 1, 0}, {1, 1, 1, 1}, {-1, 1, 0, 1}};
        for (float[] k : corners) {
            vc.addVertex(pose, c.x + k[0] * right.x + k[1] * up.x, c.y + k[0] * right.y + k[1] * up.y,
                            c.z + k[0] * right.z + k[1] * up.z)
                    .setUv(k[2], k[3])
                    .setColor(rgb[0], rgb[1], rgb[2], alpha);
        }
    }
}
