/*
 * Carries a banner style and a size flag from the server to clients, where it triggers
 * EventBanner.show. Server code calls send for a single player or sendAll for everyone. The codec
 * writes the style as UTF-8 text and then the boolean, and it rebuilds the record in that same
 * order. On arrival, handle passes the display call to the context's work queue instead of running
 * it directly.
 */
package com.fenbelia.ascensioncore.network;

import com.fenbelia.ascensioncore.client.EventBanner;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client (one-way). Shows the event banner on the client through
 * {@link EventBanner#show}.
 *
 * @param style banner style passed on to {@link EventBanner#show}
 * @param small whether the banner is shown in its small form
 */
public record BannerPayload(String style, boolean small) implements CustomPacketPayload {

    /**
     * Identifies this payload; type() returns it so the payload is matched to its registration
     * under the ascensioncore:banner id.
     */
    public static final Type<BannerPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ascensioncore", "banner"));

    /**
     * The style is encoded before the flag and decoded in the same order, then passed to the
     * canonical constructor.
     */
    public static final StreamCodec<ByteBuf, BannerPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, BannerPayload::style,
                    ByteBufCodecs.BOOL, BannerPayload::small,
                    BannerPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BannerPayload payload, IPayloadContext context) {
        // The call goes through enqueueWork, so EventBanner.show runs later from the context's
        // work queue rather than inside the packet callback.
        context.enqueueWork(() -> EventBanner.show(payload.style(), payload.small()));
    }

    public static void send(ServerPlayer player, String style, boolean small) {
        PacketDistributor.sendToPlayer(player, new BannerPayload(style, small));
    }

    /**
     * Sends one payload to every connected player.
     */
    public static void sendAll(String style, boolean small) {
        PacketDistributor.sendToAllPlayers(new BannerPayload(style, small));
    }
}
