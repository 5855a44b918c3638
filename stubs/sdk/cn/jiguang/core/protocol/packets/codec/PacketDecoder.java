package cn.jiguang.core.protocol.packets.codec;

import cn.jiguang.api.JResponse;

// Stand-in for the push packet decoder: without the push server's protocol no bytes can be decoded, so it answers null
public class PacketDecoder {

    public static JResponse decode(byte[] data) {
        return null;
    }
}
