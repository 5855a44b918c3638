package cn.jiguang.core.protocol.packets.codec;

// Stand-in for the push packet encoder: the push server and its cipher can't be had, so the packet goes out as built
public class PacketEncoder {

    public static byte[] encode(byte[] packet, int keyType) {
        return packet;
    }
}
