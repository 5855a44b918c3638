package cn.jiguang.api;

// Stand-in for a decoded push-server reply: the push server can't be had, so it only carries the command
public abstract class JResponse {
    private final int command;

    protected JResponse(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
