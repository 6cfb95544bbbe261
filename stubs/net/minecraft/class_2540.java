// Stand-in for Minecraft's PacketByteBuf (class_2540): VarInts and length-prefixed UTF-8 strings over a Netty buffer.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = buf.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public class_2540 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String method_10800(int max) {
        String value = buf.readCharSequence(method_10816(), StandardCharsets.UTF_8).toString();
        // Checks only the decoded length and throws IllegalArgumentException, unlike Minecraft,
        // which also bounds the byte count and throws DecoderException.
        if (value.length() > max) {
            throw new IllegalArgumentException("String longer than " + max + ": " + value.length());
        }
        return value;
    }
}
