package cn.jiguang.api.utils;

import java.util.Arrays;

// Stand-in for the push packet writer: big-endian fields into a buffer that grows as needed
public class OutputDataUtil {
    private byte[] buffer;
    private int position;

    public OutputDataUtil(int capacity) {
        buffer = new byte[capacity];
    }

    private void ensure(int count) {
        if (position + count > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, position + count));
        }
    }

    public void writeU8(int value) {
        ensure(1);
        buffer[position++] = (byte) value;
    }

    public void writeU16(int value) {
        writeU8(value >> 8);
        writeU8(value);
    }

    public void writeU32(long value) {
        writeU16((int) (value >> 16));
        writeU16((int) value);
    }

    public void writeU64(long value) {
        writeU32(value >>> 32);
        writeU32(value);
    }

    // a U16 length, then the bytes
    public void writeByteArrayincludeLength(byte[] data) {
        writeU16(data.length);
        ensure(data.length);
        System.arraycopy(data, 0, buffer, position, data.length);
        position += data.length;
    }

    public void writeU16At(int value, int offset) {
        buffer[offset] = (byte) (value >> 8);
        buffer[offset + 1] = (byte) value;
    }

    public int current() {
        return position;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, position);
    }
}
