package cn.jiguang.core.connection;

// Stand-in for a push connection: the push server can't be had; this one is never shut down
public class Connection {

    public boolean isShutdown() {
        return false;
    }
}
