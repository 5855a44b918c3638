package cn.jiguang.thread.crypto;

// Stand-in for the push packet cipher: it keeps the time offset of the register packet; no cipher of the push server is known
public class AesCipher {
    private static int timeOffset;

    public static void setTimeOffset(int offset) {
        timeOffset = offset;
    }
}
