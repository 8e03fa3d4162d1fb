// Stand-in for NeoForge's PacketDistributor: per player, encodes the payload with its registered codec, decodes a fresh
// one and hands it to the registered handler, whose work goes to that player's client.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PacketDistributor {
    public record Registration<T>(StreamCodec<ByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, ServerPlayer player) {
            ByteBuf bytes = Unpooled.buffer();
            codec.encode(bytes, (T) payload);
            // The payload is encoded and decoded in memory, and the handler is called at once on
            // the sending thread; no connection is involved.
            handler.accept(codec.decode(bytes), player.client::execute);
        }
    }

    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> CLIENTBOUND = new HashMap<>();

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = CLIENTBOUND.get(payload.type());
        if (registration == null) throw new IllegalStateException("no play-to-client registration for " + payload.type());
        registration.deliver(payload, player);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        List.copyOf(ServerPlayer.ONLINE).forEach(player -> sendToPlayer(player, payload));
    }
}
