// Stand-in for Minecraft's ShaderInstance: reads a core shader's json and the vertex and fragment programs it names.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    /**
     * The format is ignored, and only the json and both program files are read; Minecraft also
     * parses, compiles and links them.
     */
    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat format) throws IOException {
        String json = read(resources, ResourceLocation.fromNamespaceAndPath(name.namespace(), "shaders/core/" + name.path() + ".json"));
        for (String program : new String[] {"vertex", "fragment"}) {
            Matcher m = Pattern.compile("\"" + program + "\"\\s*:\\s*\"(?:([^\":]+):)?([^\"]+)\"").matcher(json);
            if (!m.find()) throw new IOException(name + " names no " + program + " program");
            read(resources, ResourceLocation.fromNamespaceAndPath(m.group(1) == null ? name.namespace() : m.group(1),
                    "shaders/core/" + m.group(2) + (program.equals("vertex") ? ".vsh" : ".fsh")));
        }
    }

    private static String read(ResourceProvider resources, ResourceLocation location) throws IOException {
        try (InputStream in = resources.open(location)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
