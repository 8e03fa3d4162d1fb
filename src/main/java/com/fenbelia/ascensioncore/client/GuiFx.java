/*
 * Loads the mod's energy shader when the game registers shaders; ready tells the renderers
 * whether it has loaded.
 */
package com.fenbelia.ascensioncore.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "ascensioncore", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class GuiFx {

    private GuiFx() {}

    /** True once the energy shader has loaded. */
    public static boolean ready() {
        return EnergyFx.shader != null;
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("ascensioncore", "energy"), DefaultVertexFormat.POSITION_TEX_COLOR),
                shader -> EnergyFx.shader = shader);
    }
}
