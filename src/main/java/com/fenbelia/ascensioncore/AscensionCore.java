/*
 * The mod's entry point: the loader constructs it with the mod bus, and it registers the banner
 * payload as a play-to-client packet.
 */
package com.fenbelia.ascensioncore;

import com.fenbelia.ascensioncore.network.BannerPayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod("ascensioncore")
public final class AscensionCore {

    public AscensionCore(IEventBus modBus) {
        modBus.addListener(AscensionCore::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(BannerPayload.TYPE, BannerPayload.STREAM_CODEC, BannerPayload::handle);
    }
}
