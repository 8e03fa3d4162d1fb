// Stand-in for NeoForge's RegisterShadersEvent: resources come from the classpath's assets/ folder.
package net.neoforged.neoforge.client.event;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;

public class RegisterShadersEvent extends Event {
    /**
     * Only classpath assets are read here, not the game's resource manager with its resource
     * packs.
     */
    public ResourceProvider getResourceProvider() {
        return location -> {
            InputStream in = RegisterShadersEvent.class.getClassLoader()
                    .getResourceAsStream("assets/" + location.namespace() + "/" + location.path());
            if (in == null) throw new FileNotFoundException(location.toString());
            return in;
        };
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) { onLoaded.accept(shader); }
}
