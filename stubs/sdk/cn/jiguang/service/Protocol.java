package cn.jiguang.service;

// Stand-in for the push socket layer keyed by session id: there is no push server to reach, so every call reports failure
public class Protocol {

    // 0 would mean connected
    public static int InitPush(long sessionId, String host, int port) {
        return -1;
    }

    // -991 means the data was not sent
    public static int SendData(long sessionId, byte[] data, int timeout) {
        return -991;
    }

    // bytes read; <= 0 is an error
    public static int RecvPush(long sessionId, byte[] buf, int timeoutSeconds) {
        return -1;
    }

    // 0 or 9999 would mean a reply in respBuf
    public static int LogPush(long sessionId, byte[] respBuf, byte[] request, int timeout) {
        return -1;
    }
}
