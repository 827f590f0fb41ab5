// Stand-in for Minecraft's PacketByteBuf: reads and writes go to a Netty buffer.
package net.minecraft;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public void method_53002(int value) {
        parent.writeInt(value);
    }

    public void method_52940(double value) {
        parent.writeDouble(value);
    }

    public void method_52974(long value) {
        parent.writeLong(value);
    }

    /** A string goes as its UTF-8 length, then its bytes. */
    public void method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        parent.writeInt(bytes.length);
        parent.writeBytes(bytes);
    }

    public String method_19772() {
        return parent.readCharSequence(parent.readInt(), StandardCharsets.UTF_8).toString();
    }

    public int readInt() {
        return parent.readInt();
    }

    public double readDouble() {
        return parent.readDouble();
    }

    public long readLong() {
        return parent.readLong();
    }
}
