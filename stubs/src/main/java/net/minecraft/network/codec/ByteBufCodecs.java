// Stand-in for Minecraft's ByteBufCodecs: the basic value codecs (var-ints, floats, UTF-8 strings).
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(
            (buf, value) -> {
                long rest = value;
                while ((rest & ~0x7FL) != 0L) {
                    buf.writeByte((int) (rest & 0x7F) | 0x80);
                    rest >>>= 7;
                }
                buf.writeByte((int) rest);
            },
            buf -> {
                long value = 0L;
                int shift = 0;
                byte b;
                do {
                    if (shift >= 70) {
                        throw new IllegalArgumentException("VarLong too big");
                    }
                    b = buf.readByte();
                    value |= (long) (b & 0x7F) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                return value;
            });

    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, value) -> {
                int rest = value;
                while ((rest & ~0x7F) != 0) {
                    buf.writeByte(rest & 0x7F | 0x80);
                    rest >>>= 7;
                }
                buf.writeByte(rest);
            },
            buf -> {
                int value = 0;
                int shift = 0;
                byte b;
                do {
                    if (shift >= 35) {
                        throw new IllegalArgumentException("VarInt too big");
                    }
                    b = buf.readByte();
                    value |= (b & 0x7F) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                return value;
            });

    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, text) -> {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int length = VAR_INT.decode(buf);
                if (length < 0 || length > buf.readableBytes()) {
                    throw new IllegalArgumentException("Bad string length " + length);
                }
                byte[] bytes = new byte[length];
                buf.readBytes(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            });
}
