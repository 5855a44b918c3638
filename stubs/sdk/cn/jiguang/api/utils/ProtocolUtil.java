package cn.jiguang.api.utils;

// Stand-in for the writer of the fixed-size UDP server-list query: strings as their bytes, ints big-endian
public class ProtocolUtil {

    public static void fillStringData(byte[] buf, String value, int offset) {
        byte[] data = value.getBytes();
        System.arraycopy(data, 0, buf, offset, data.length);
    }

    public static void fillIntData(byte[] buf, int value, int offset) {
        buf[offset] = (byte) (value >> 24);
        buf[offset + 1] = (byte) (value >> 16);
        buf[offset + 2] = (byte) (value >> 8);
        buf[offset + 3] = (byte) value;
    }
}
