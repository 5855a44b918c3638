package cn.jiguang.core.connection;

// Stand-in for the push connection's status: it keeps the last register and login codes
public class StatusTracker {
    private static final StatusTracker instance = new StatusTracker();
    private int registerCode;
    private int loginCode;

    public static StatusTracker getInstance() {
        return instance;
    }

    public void setRegisterCode(int code) {
        registerCode = code;
    }

    public void setLoginCode(int code) {
        loginCode = code;
    }
}
