// Stand-in for Minecraft's ByteBufCodecs: a boolean byte, and UTF-8 text after its VarInt byte length.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buffer) { return buffer.readBoolean(); }

        @Override
        public void encode(ByteBuf buffer, Boolean value) { buffer.writeBoolean(value); }
    };

    /**
     * There is no length limit here, unlike Minecraft's STRING_UTF8, which rejects strings over
     * 32767 characters.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buffer) {
            int length = 0;
            for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) length |= ((b = buffer.readByte()) & 0x7F) << shift;
            return buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
        }

        @Override
        public void encode(ByteBuf buffer, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            for (; (length & ~0x7F) != 0; length >>>= 7) buffer.writeByte(length & 0x7F | 0x80);
            buffer.writeByte(length);
            buffer.writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {}
}
