package cn.jiguang.core.protocol.packets;

import cn.jiguang.api.JResponse;

// Stand-in for the push server's login reply; nothing decodes one here
public class LoginResponse extends JResponse {
    public int code;
    private final int sid;
    private final long serverTime;

    public LoginResponse(int command, int code, int sid, long serverTime) {
        super(command);
        this.code = code;
        this.sid = sid;
        this.serverTime = serverTime;
    }

    public int getSid() {
        return sid;
    }

    // in seconds
    public long getServerTime() {
        return serverTime;
    }
}
