// Stand-in for Minecraft's ResourceProvider.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /**
     * open is the only method here; in Minecraft it is a default method built on getResource.
     */
    InputStream open(ResourceLocation location) throws IOException;
}
