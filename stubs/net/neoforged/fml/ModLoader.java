// Stand-in for NeoForge's mod loader: finds the mod whose classes sit beside META-INF/neoforge.mods.toml, constructs its
// @Mod class with a mod bus, registers its @EventBusSubscriber classes for the running Dist and posts the registration events.
package net.neoforged.fml;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private ModLoader() {}

    /**
     * There is no such method in NeoForge. This reads only the first descriptor the class loader
     * finds, and only the first modId in it.
     */
    public static IEventBus load(Dist dist) throws Exception {
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL descriptor = loader.getResource("META-INF/neoforge.mods.toml");
        Path descriptorPath = Path.of(descriptor.toURI());
        Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(descriptorPath));
        if (!id.find()) throw new IllegalStateException("no modId in " + descriptor);
        Path root = descriptorPath.getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
            }
        }
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            // A public constructor taking just an IEventBus is required here; NeoForge also
            // accepts ModContainer and Dist parameters.
            if (mod != null && mod.value().equals(id.group(1))) c.getConstructor(IEventBus.class).newInstance(modBus);
        }
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(id.group(1)) && Arrays.asList(subscriber.value()).contains(dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }
        // Both events are posted on every Dist here; NeoForge fires the shader event only on the
        // client, during resource reload.
        modBus.post(new RegisterShadersEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        return modBus;
    }
}
