// Stand-in for NeoForge's PayloadRegistrar: records play-to-client payloads for PacketDistributor.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Takes a plain BiConsumer handler, where NeoForge's playToClient takes an IPayloadHandler.
 */
public class PayloadRegistrar {
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<ByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        PacketDistributor.CLIENTBOUND.put(type, new PacketDistributor.Registration<>(codec, handler));
        return this;
    }
}
