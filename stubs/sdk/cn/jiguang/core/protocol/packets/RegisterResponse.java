package cn.jiguang.core.protocol.packets;

import cn.jiguang.api.JResponse;

// Stand-in for the push server's register reply (ServerConnector takes command 0 as this reply); nothing decodes one here
public class RegisterResponse extends JResponse {
    public int code;
    private final long juid;
    private final String password;
    private final String registrationId;
    private final String deviceId;

    public RegisterResponse(int command, int code, long juid, String password, String registrationId, String deviceId) {
        super(command);
        this.code = code;
        this.juid = juid;
        this.password = password;
        this.registrationId = registrationId;
        this.deviceId = deviceId;
    }

    public long getJuid() {
        return juid;
    }

    public String getPassword() {
        return password;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
